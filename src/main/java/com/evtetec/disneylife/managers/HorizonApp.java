/*
 * Application class that supplies device-specific services to the shared HorizonAppBase: a Google
 * Play services check at startup, a one-time load of the DID session config, and a cached push
 * device token. It also builds the push SDK config, which gets a notification channel on Android O
 * and later, and reads the advertising ID. onCreate runs the base setup first and then the Play
 * services check, which stores its result in the inherited _isUpdatedPlayServices.
 */
package com.evtetec.disneylife.managers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.LogUtils;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.id.android.DIDSessionConfig;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.iid.InstanceID;
import com.swrve.sdk.config.SwrveConfig;

import java.io.IOException;

public class HorizonApp extends HorizonAppBase
{
    private static final String TAG = LogUtils.makeLogTag(HorizonApp.class);

    /**
     * Starts false in each process and is set in ensureDIDInitialised.
     */
    private boolean _didInitialised;

    /**
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate() {
        super.onCreate();
        checkPlayServices();
    }

    @Override
    public void ensureDIDInitialised() {
        // The DID config is loaded only once.
        if (_didInitialised) return;
        // Set before the load, so a repeat call does not reload even if loadConfig throws.
        _didInitialised = true;

        DIDSessionConfig.loadConfig(this);
    }

    @Override
    public String getDeviceToken() {
        // A cached non-empty token is returned without a network call; otherwise a new token is
        // requested and cached.
        String token = getPreferences().getDeviceToken();
        if(!StringUtils.isEmpty(token)) {
            return token;
        }
        else {
            // InstanceID.getToken blocks on the network, which is why GCMManager calls
            // getDeviceToken from a background thread.
            try {
                InstanceID instanceID = InstanceID.getInstance(this);
                // The token is requested for the configured sender ID with the "GCM" scope.
                token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                        "GCM", null);

                getPreferences().setDeviceToken(token);
                Log.d(TAG, "getDeviceToken: token obtained");
                return token;
            }
            catch (Exception e) {
            }
        }
        // Reached when getting the token throws. An empty string, not null, is returned and
        // nothing is cached, so the next call tries again.
        return "";
    }

    protected void checkPlayServices() {
        GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
        int result = googleApi.isGooglePlayServicesAvailable(getContext());
        // Any result other than SUCCESS, such as missing, disabled or out-of-date services, counts
        // as not updated.
        if (result != ConnectionResult.SUCCESS) {
            _isUpdatedPlayServices = false;
        }
        else {
            _isUpdatedPlayServices = true;
        }
    }

    @Override
    public SwrveConfig getSwrveConfig() {
        SwrveConfig swrveConfig = SwrveConfig.withPush(this.getString(R.string.gcm_defaultSenderId));
        // Notification channels exist only from Android O onward, so earlier versions get the
        // config without a default channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelId=getString(R.string.notificationChannelId);
            String notificationChannelName=getString(R.string.notificationChannelName);
            NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            swrveConfig.setDefaultNotificationChannel(notificationChannel);
        }
        return swrveConfig;
    }

    /**
     * Gets the variable used to identify the device to Google's ads service.
     *
     * @return The advertising ID if limited ad tracking is not enabled; <b>null</b> else.
     */
    @Override
    public String getAdvertisingId() {
        String result = null;
        // getAdvertisingIdInfo blocks and must not be called on the main thread.
        try {
            AdvertisingIdClient.Info advertIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(getContext());

            // Returns null when the user has limited ad tracking, so the ID is not passed on in
            // that case.
            result = !advertIdInfo.isLimitAdTrackingEnabled() ? advertIdInfo.getId() : null;

        } catch ( IOException | GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException exception) {
            // ignore - result will be null
        }

        return result;
    }

}
