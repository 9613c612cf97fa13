/*
 * Registers and unregisters the device for push notifications with the backend and keeps a "push"
 * boolean in shared preferences as the record of the current registration. Each operation reads
 * that flag first and returns early when there is nothing to change. Otherwise it starts a
 * background thread that gets the device token and calls registerDeviceForPushNotifications with
 * true or false. The success listener stores the new state and the error listener stores the old
 * one, and instance() shares a single lazily created object.
 */
package com.evtetec.disneylife.managers;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.evtetec.horizonhttp.datamodel.account.DeviceNotificationsResponseModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

public class GCMManager {

    private static final String TAG = ConnectionManager.class.getCanonicalName();
    /**
     * Preference key recording whether the device is currently registered; an absent key reads as
     * false.
     */
    private static final String push = "push";

    final HorizonAppBase horizonApp;
    /**
     * The flag is only read through this field; the listeners write it through
     * horizonApp.getPreferences() instead.
     */
    SharedPreferences sharedPreferences;

    private static GCMManager sInstance = null;

    public GCMManager() {
        horizonApp = HorizonAppBase.getInstance();
        sharedPreferences = horizonApp.getSharedPref();
    }

    /**
     * Creates the instance on the first call, which captures the application and its preferences
     * at that moment.
     */
    public static GCMManager instance() {
        if (sInstance == null) {
            sInstance = new GCMManager();
        }

        return sInstance;
    }

    public void registerPushNotifications() {
        Boolean alreadyRegistered = sharedPreferences.getBoolean(push, false);

        // Once the flag is true, registration is not requested again until the flag is set back to
        // false.
        if (alreadyRegistered) {
            return;
        }

        // Runs on a separate thread because getDeviceToken may make a blocking token request when
        // no token is cached.
        new Thread(new Runnable() {
            @Override
            public void run() {

                String deviceToken = horizonApp.getDeviceToken();
                // Track the device token for the member
                String memberId= sharedPreferences.getString("member_id", null);
                // Analytics tracking needs both a token and a stored member id, but the
                // registration call below still runs when either is null.
                if(deviceToken != null && memberId != null) {
                    horizonApp.getAnalyticsManager().trackDeviceToken(deviceToken, memberId);
                }
                horizonApp.getHttpClient().registerDeviceForPushNotifications(deviceToken, true,
                        new Response.Listener<DeviceNotificationsResponseModel>() {
                            @Override
                            public void onResponse(DeviceNotificationsResponseModel response) {
                                horizonApp.getPreferences().setSharedPref(push, true);
                            }
                        }, new Response.Listener<HorizonHttpError>() {
                            @Override
                            public void onResponse(HorizonHttpError error) {
                                // On failure the flag stays false, so the next call retries the
                                // registration.
                                horizonApp.getPreferences().setSharedPref(push, false);
                            }
                        });
            }
        }
        ).start();
    }

    public void disablePushNotifications() {
        Boolean isRegistered = sharedPreferences.getBoolean(push, false);

        // There is nothing to undo when the device was never registered.
        if (!isRegistered) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                String deviceToken = horizonApp.getDeviceToken();

                horizonApp.getHttpClient().registerDeviceForPushNotifications(deviceToken, false,
                        new Response.Listener<DeviceNotificationsResponseModel>() {
                            @Override
                            public void onResponse(DeviceNotificationsResponseModel response) {
                                horizonApp.getPreferences().setSharedPref(push, false);
                            }
                        }, new Response.Listener<HorizonHttpError>() {
                            @Override
                            public void onResponse(HorizonHttpError error) {
                                // A failed unregister sets the flag back to true, so the device is
                                // still treated as registered.
                                horizonApp.getPreferences().setSharedPref(push, true);
                            }
                        });
            }
        }
        ).start();
    }
}
