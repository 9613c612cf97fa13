// Stand-in for the Swrve SDK's SwrveConfig (not served here): the settings the app hands to
// SwrveSDK.createInstance and reads back.
package com.swrve.sdk.config;

import android.app.NotificationChannel;

public class SwrveConfig {

    private String senderId;
    private boolean pushRegistrationAutomatic;
    private NotificationChannel defaultNotificationChannel;
    private String userId;
    private String appVersion;
    private boolean useHttpsForContentUrl;
    private boolean useHttpsForEventsUrl;

    public static SwrveConfig withPush(String senderId) {
        SwrveConfig config = new SwrveConfig();
        config.senderId = senderId;
        config.pushRegistrationAutomatic = true;
        return config;
    }

    public boolean isPushRegistrationAutomatic() {
        return pushRegistrationAutomatic;
    }

    public NotificationChannel getDefaultNotificationChannel() {
        return defaultNotificationChannel;
    }

    public void setDefaultNotificationChannel(NotificationChannel channel) {
        this.defaultNotificationChannel = channel;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /**
     * This stub stores both https flags but never reads them, so they change no URL; the Swrve SDK
     * uses them to choose the scheme of its content and events URLs.
     */
    public void setUseHttpsForContentUrl(boolean useHttps) {
        this.useHttpsForContentUrl = useHttps;
    }

    public void setUseHttpsForEventsUrl(boolean useHttps) {
        this.useHttpsForEventsUrl = useHttps;
    }
}
