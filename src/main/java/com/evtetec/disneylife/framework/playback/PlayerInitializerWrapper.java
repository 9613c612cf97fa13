/*
 * Binds to and starts HorizonMediaInitializationFlowService, then drives its media initialization
 * flow through the service's local binder. start runs the flow at once when a binder is already
 * held. Otherwise it begins binding and saves the delegate and format override for
 * processServiceConnection, which installs the listener and caption name and may start the flow.
 * stop and release tear the binding down. Flags record a stop asked for during binding so it is
 * carried out when the connection arrives.
 */
package com.evtetec.disneylife.framework.playback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.MediaInitializationDelegate;
import com.cd.sdk.lib.playback.MediaInitializationFlowService;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.services.HorizonMediaInitializationFlowService;
import com.evtetec.disneylife.utils.Log;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;

public class PlayerInitializerWrapper {
    private static final String TAG = PlayerInitializerWrapper.class.getSimpleName();

    /**
     * Created once and reused, so unbindService in release receives the same object that
     * bindService was given.
     */
    private ServiceConnection serviceConnection;
    private MediaInitializationFlowService.LocalBinder mServiceBinder;
    /**
     * True only between a processed connection and release; release does nothing while it is
     * false.
     */
    private boolean mBound;
    /**
     * Set by stop while binding is pending; processServiceConnection then signals stop and
     * releases instead of starting the flow.
     */
    private boolean stopServiceOnConnection;
    /**
     * Keeps processServiceConnection from starting the flow a second time; release resets it.
     */
    private boolean mIsInitializing;
    private boolean mServiceIsBinding;
    private MediaInitializationDelegate mInitDelegate;
    private PlayMediaRequest mPlayMediaRequest = null;
    private List<Enums.MediaFormatType> mSupportedFormatsOverride;

    public PlayerInitializerWrapper(PlayMediaRequest playMediaRequest) {
        mPlayMediaRequest = playMediaRequest;
    }


    /**
     * When a binder is already held, initDelegate is not stored, so the listener set at connection
     * stays in place. Binding uses flags 0, so bindService does not create the service; the
     * following startService does, and onServiceConnected fires after that.
     */
    public void start(Context context, MediaInitializationDelegate initDelegate,
                      List<Enums.MediaFormatType> supportedFormatsOverride) {
        Log.d(TAG, "start is executed");
        if (mServiceBinder != null) {
            mServiceBinder.startFlow(mPlayMediaRequest, supportedFormatsOverride);
            Log.d(TAG, "mServiceBinder is not null starting flow ");
        } else {
            // Set before binding so that a stop arriving before onServiceConnected is deferred
            // rather than dropped.
            mServiceIsBinding = true;
            mInitDelegate = initDelegate;
            mSupportedFormatsOverride = supportedFormatsOverride;

            Intent intent = new Intent(context.getApplicationContext(),
                    HorizonMediaInitializationFlowService.class);
            context.getApplicationContext()
                    .bindService(intent, getServiceConnection(context), 0);
            context.getApplicationContext().startService(intent);
            Log.d(TAG, "HorizonMediaInitializationFlowService is started");

        }
    }

    /**
     * The service is signalled to stop only when leaving for good, not on a configuration change.
     * While the connection is still pending, the stop is carried out once it arrives.
     */
    public void stop(Context context, boolean isChangingConfig, boolean shouldStopPlaybackService) {
        Log.d(TAG, "isChangingConfig " + isChangingConfig);
        if (mServiceBinder != null) {
            if (!isChangingConfig && shouldStopPlaybackService) {
                mServiceBinder.signalStopService();
                Log.d(TAG, "signalStopService");
            } else if (mServiceIsBinding) {
                Log.d(TAG, "No service to stop. Service is in process of connecting but has not " +
                        "connected yet. ");
                stopServiceOnConnection = true;
            }

            // Release runs whenever a binder is held, even on a configuration change, so the
            // service is stopped and unbound either way. Only the signalStopService call depends
            // on leaving for good.
            release(context);
        } else if (mServiceIsBinding) {
            Log.d(TAG, "Service is connecting; stop is carried out on connection");
            stopServiceOnConnection = true;
        } else {
            Log.d(TAG, "mServiceBinder is null");
        }
    }

    /**
     * Clearing mServiceBinder makes the next start bind again instead of calling startFlow on the
     * old binder.
     */
    private void release(Context context) {
        if (mBound) {
            CDLog.getLogger().log(Level.FINE, "Unbinding service");
            Intent intent = new Intent(context,
                    HorizonMediaInitializationFlowService.class);
            context.getApplicationContext().stopService(intent);
            context.getApplicationContext().unbindService(serviceConnection);
            mBound = false;
            mIsInitializing = false;
            mServiceBinder = null;
        }
    }

    /**
     * The connection captures the context of the first call, and later calls reuse it with that
     * first context.
     */
    private ServiceConnection getServiceConnection(final Context context) {
        if (serviceConnection == null) {
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    Log.d(TAG, "onServiceConnected executed");
                    processServiceConnection(context, service);
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Log.d(TAG, "onServiceDisconnected executed");
                    release(context);
                }
            };
        }
        return serviceConnection;
    }

    private void processServiceConnection(Context context, IBinder service) {
        Log.d(TAG, "Connected to service");
        // The cast requires the service to return a MediaInitializationFlowService.LocalBinder;
        // any other IBinder throws ClassCastException.
        mServiceBinder = (MediaInitializationFlowService.LocalBinder)
                service;
        if (stopServiceOnConnection) {
            Log.d(TAG, "Connected to service 1");
            mServiceBinder.signalStopService();
            stopServiceOnConnection = false;
            // mBound is set first so release's guard passes and the deferred stop actually unbinds
            // and stops the service.
            mBound = true;
            mServiceIsBinding = false;
            release(context);
            return;
        }
        mServiceBinder.setListener(mInitDelegate);
        mServiceBinder.setCaptionName(MessageHelper.getLocalizedString(context.getResources().getString(R.string.captionGenericNameText)));

        mBound = true;
        mServiceIsBinding = false;

        // The flow starts here only when the request has no content url and none is running; with
        // a url set, connecting does not start it.
        if (mPlayMediaRequest.contentUrl == null && !mIsInitializing) {
            Log.d(TAG, "Connected to service 2");
            mIsInitializing = true;
            mServiceBinder.startFlow(mPlayMediaRequest, mSupportedFormatsOverride);
        }
    }
}
