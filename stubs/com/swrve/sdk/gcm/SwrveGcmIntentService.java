// Stand-in for the Swrve SDK's SwrveGcmIntentService (not served here). Push delivery is not
// rebuilt: a push intent handed to the service is shown as a notification with its "text" extra,
// on the default channel of the Swrve config, when mustShowNotification() agrees.
package com.swrve.sdk.gcm;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.swrve.sdk.SwrveSDK;

public class SwrveGcmIntentService extends IntentService {

    private static final String DEFAULT_CHANNEL_ID = "swrve_default";

    public SwrveGcmIntentService() {
        super("SwrveGcmIntentService");
    }

    public boolean mustShowNotification() {
        return true;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String text = intent != null ? intent.getStringExtra("text") : null;
        if (text == null || !mustShowNotification()) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = DEFAULT_CHANNEL_ID;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = SwrveSDK.getInstance() != null
                    ? SwrveSDK.getConfig().getDefaultNotificationChannel() : null;
            if (channel == null) {
                channel = new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            }
            manager.createNotificationChannel(channel);
            channelId = channel.getId();
        }
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.sym_def_app_icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text)
                .setAutoCancel(true);
        manager.notify(text.hashCode(), builder.build());
    }
}
