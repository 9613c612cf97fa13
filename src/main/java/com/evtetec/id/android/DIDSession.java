/*
 * Ties sign-in work to one host activity. The constructor and start both install this session's
 * delegate as the global one in DIDSessionDelegateManager, and start also starts and binds
 * DIDService. stop unbinds the service and clears the global delegate only while it is still this
 * session's. The launch methods merge per-call options over the defaults, place them in a
 * DIDRequest and start the sign-in activity.
 */
package com.evtetec.id.android;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.evtetec.id.android.activities.DIDLightBoxActivity;
import com.evtetec.id.android.log.DIDTracker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sign-in session of an activity: it keeps the SDK's service running while started, opens the
 * sign-in page for login or registration and hands the results to its delegate.
 */
public class DIDSession {

    private static final String TAG = DIDSession.class.getSimpleName();

    /** Request codes of the sign-in page's flows. */
    public static final int REQUEST_LOGIN = 256;
    public static final int REQUEST_REGISTRATION = 257;

    public interface RequestSuccess {
        void onSuccess(JSONObject data);
    }

    public interface RequestFailure {
        void onFailure(DIDException error);
    }

    private final Activity activity;
    private final DIDSessionDelegate delegate;
    /**
     * Starts out empty, so mergedWith has a map to copy even when setDefaultOptionalConfigs is
     * never called.
     */
    private DIDOptionalConfigs defaultOptionalConfigs = new DIDOptionalConfigs.DIDOptionalConfigsBuilder().build();
    private boolean bound;

    /**
     * The callbacks only log; the binder passed in is not used.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DIDLogger.d(TAG, "Connected to the session service");
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DIDLogger.d(TAG, "Disconnected from the session service");
        }
    };

    public DIDSession(Activity activity, DIDSessionDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        DIDSessionDelegateManager.getInstance().didSessionDelegate = delegate;
    }

    /**
     * Makes this session's delegate the one that gets results, and starts and binds the SDK's
     * service (token refresh, low trust).
     */
    public void start() {
        DIDSessionDelegateManager.getInstance().didSessionDelegate = delegate;
        Intent intent = new Intent(activity, DIDService.class);
        activity.startService(intent);
        // bindService returns false when the bind fails; stop checks this flag so unbindService is
        // called only after a successful bind, because unbinding a connection that is not bound
        // throws.
        bound = activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void stop() {
        if (bound) {
            activity.unbindService(serviceConnection);
            bound = false;
        }
        DIDSessionDelegateManager manager = DIDSessionDelegateManager.getInstance();
        // Another session may have replaced the delegate since; clearing only a matching delegate
        // keeps that newer session receiving results.
        if (manager.didSessionDelegate == delegate) {
            manager.didSessionDelegate = null;
        }
    }

    public void logout() {
        DIDSessionManager.sharedInstance(activity).logout();
    }

    public void setDefaultOptionalConfigs(DIDOptionalConfigs optionalConfigs) {
        defaultOptionalConfigs = optionalConfigs;
        // Requires a non-null argument, because its reporting values are also handed to the
        // tracker.
        DIDTracker.getInstance(activity).setReportingValues(optionalConfigs.getReportingValues());
    }

    public void launchLogin() {
        launchLogin(null);
    }

    public void launchLogin(DIDOptionalConfigs optionalConfigs) {
        launch(REQUEST_LOGIN, optionalConfigs);
    }

    public void launchRegistration() {
        launchRegistration(null);
    }

    public void launchRegistration(DIDOptionalConfigs optionalConfigs) {
        launch(REQUEST_REGISTRATION, optionalConfigs);
    }

    private void launch(int requestCode, DIDOptionalConfigs optionalConfigs) {
        DIDRequest request = new DIDRequest(requestCode);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("optionalConfigs", defaultOptionalConfigs.mergedWith(optionalConfigs).toJSON());
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }
        request.setRequestData(requestData.toString());
        new DIDActivityLauncher(DIDLightBoxActivity.class).attemptLaunch(activity, request);
    }
}
