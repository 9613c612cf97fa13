/*
 * Runs downloads through the SDK's BaseDownloaderService and shows their status as notifications.
 * Callers use the static send methods, which pack an action, settings and Gson-serialized
 * DownloadedInfo into Intent extras and start this service. Progress and network messages share
 * FOREGROUND_NOTIF_ID, so each update replaces the previous one. Error and completion notices are
 * keyed by each download's dbId, so each item keeps its own. Every notification targets
 * CHANNEL_ID, which is registered on Android O and later before any notification is returned.
 */
package com.evtetec.disneylife.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.utils.DownloadUtils;
import com.evtetec.disneylife.utils.Log;
import com.google.gson.GsonBuilder;

import java.util.List;

import sdk.contentdirect.drmdownload.BaseDownloaderService;

@SuppressWarnings("unused")
public class DownloaderService extends BaseDownloaderService {
    private final static String TAG = "DownloaderService";
    private static String CHANNEL_ID = "com.evtetec.disneylife.download";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only logs here; the intent itself is handled by the base class.
        com.evtetec.disneylife.utils.Log.i(TAG, "DownloaderService onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns true once startService has been called and false if anything threw, for example
     * startService refusing a background start on newer Android versions. The outcome of the
     * download itself is not reported here.
     */
    public static boolean sendDownloadActionRequest(Context context, Enums.DownloadAction action, DownloadedInfo downloadedInfo, Integer preferredBitrate, boolean canDownloadOverData, String downloadPath, boolean canDownloadToExternalStorage) {
        try {
            Intent intent = new Intent(context, DownloaderService.class);
            intent.putExtra("__DOWNLOAD_ACTION", action);

            // The bitrate, mobile-data, path and external-storage settings are attached only when
            // a download begins or restarts. For every other action the intent carries just the
            // action and, if given, the info.
            if (action == Enums.DownloadAction.DOWNLOAD || action == Enums.DownloadAction.RESTART) {
                intent.putExtra("__DOWNLOAD_MANIFEST_DOWNLOAD_MAX_BITRATE", preferredBitrate);
                intent.putExtra("__DOWNLOAD_CAN_DOWNLOAD_OVER_DATA", canDownloadOverData);
                intent.putExtra("__DOWNLOAD_SD_CARD_PATH", downloadPath);
                intent.putExtra("__DOWNLOAD_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE", canDownloadToExternalStorage);
            }

            if (downloadedInfo != null) {
                // The info travels as a JSON string, so the receiving side must read it back with
                // a compatible Gson model. A null info simply leaves the extra out.
                String infoFull = new GsonBuilder().create().toJson(downloadedInfo);
                intent.putExtra("__DOWNLOAD_INFO_FULL", infoFull);
            }

            context.startService(intent);

            return true;

        } catch (Exception ex) {
            com.evtetec.disneylife.utils.Log.e(TAG, "Failed to sendDownloadActionRequest: " + ex.toString());
            return false;
        }
    }

    /**
     * Sends one request for a whole list of downloads through the base class's createIntent, which
     * receives the list, the action and the same download settings. Any exception is logged and
     * yields false.
     */
    public static boolean sendMultipleDownloadActionRequest(Context context, Enums.DownloadAction action, String albumExternalId, List<DownloadedInfo> info, Integer preferredBitrate, boolean canDownloadOverData, String downloadPath, boolean canDownloadToExternalStorage) {
        try {
            Intent intent = createIntent(context, DownloaderService.class, null, info, null, action, preferredBitrate, canDownloadOverData, downloadPath, canDownloadToExternalStorage);
            context.startService(intent);

            return true;
        } catch (Exception e) {
            com.evtetec.disneylife.utils.Log.e(TAG, "Failed to sendMultipleDownloadActionRequest", e);
            return false;
        }
    }

    /**
     * Asks the service to reorder queued downloads, passing dlsOrder as the target index. Unlike
     * the other send methods it has no try/catch, so a failing startService throws to the caller.
     */
    public static void sendDownloadRearrangeRequest(Context context, List<DownloadedInfo> downloadedInfoList, int dlsOrder) {
        Intent intent = new Intent(context, DownloaderService.class);
        intent.putExtra("__DOWNLOAD_ACTION", Enums.DownloadAction.REARRANGE);
        intent.putExtra("__REARRANGE_DOWNLOAD_INDEX", dlsOrder);

        // A null or empty list omits the list extra entirely instead of sending an empty JSON
        // array.
        if (downloadedInfoList != null && !downloadedInfoList.isEmpty()) {
            String infoListJSon = new GsonBuilder().create().toJson(downloadedInfoList);
            intent.putExtra("__DOWNLOAD_INFO_LIST", infoListJSon);
        }

        context.startService(intent);
    }

    /**
     * Creating a channel whose ID already exists does not make a duplicate, which is why the build
     * methods can call this every time. Low importance keeps download notices silent.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createNotificationChannel(String name) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_LOW);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void updateDownloadingNotificationQueuedStatus(int position) {
        // Do nothing for now
    }

    @Override
    public void showDownloadErrorNotification(DownloadedInfo info) {
        // Keyed by dbId and not ongoing, so each failed download gets its own dismissible error
        // notice. intValue narrows the ID to the int that notify takes.
        mDownloadingNotificationManager.notify(info.dbId.intValue(),
                                            buildNotification(
                                                    false,
                                                    "Error Downloading",
                                                    info.ProductName,
                                                    android.R.drawable.stat_notify_error));
    }

    @Override
    public void updateDownloadingNotificationStatus(DownloadedInfo info) {
        // Reuses FOREGROUND_NOTIF_ID so each status update replaces the foreground notification in
        // place instead of stacking new ones.
        mDownloadingNotificationManager.notify(FOREGROUND_NOTIF_ID,
                                            buildNotification(
                                                    true,
                                                    DownloadUtils.getStatusText(info.DownloadStatus, this),
                                                    info.ProductName,
                                                    android.R.drawable.stat_sys_download));
    }

    @Override
    public void showDownloadCompleteNotification(DownloadedInfo info) {
        // A dismissible per-download notice records the completion. The foreground notification is
        // then reset to the initial "Initializing downloads" content, so it no longer names the
        // finished item.
        mDownloadingNotificationManager.notify(info.dbId.intValue(),
                                            buildNotification(
                                                    false,
                                                    DownloadUtils.getStatusText(info.DownloadStatus, this),
                                                    info.ProductName,
                                                    android.R.drawable.stat_sys_download_done));
        mDownloadingNotificationManager.notify(FOREGROUND_NOTIF_ID, createInitialForegroundNotification());
    }

    @Override
    public void showNetworkConnectionError() {
        // Replaces the foreground notification with a non-ongoing warning titled with the
        // localized network-error string and with empty text.
        mDownloadingNotificationManager.notify(FOREGROUND_NOTIF_ID,
                buildNotification(
                        false,
                        MessageHelper.getLocalizedString(getString(R.string.downloadNotificationStatusNetworkError)),
                        "",
                        android.R.drawable.stat_sys_warning));
    }
    @Override
    public void cancelDownloadingNotification() {
    }

    @Override
    public void createDownloadingNotificationStatus(DownloadedInfo info, int progress) {
        // Posts under FOREGROUND_NOTIF_ID like the status update, so creation and later updates
        // share one notification slot.
        mDownloadingNotificationManager.notify(FOREGROUND_NOTIF_ID,
                                            buildNotification(
                                                    true,
                                                    DownloadUtils.getStatusText(info.DownloadStatus, this),
                                                    info.ProductName,
                                                    android.R.drawable.stat_sys_download));
    }

    @Override
    public void cancelAllDownloadNotifications() {
    }

    @Override
    protected Class getDownloadServiceClass() {
        return DownloaderService.class;
    }

    @Override
    protected Notification createInitialForegroundNotification() {
        // Shown while the service starts and reused after each completion; it is ongoing, so the
        // user cannot swipe it away.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                                                                 .setOngoing(true)
                                                                 .setContentTitle("Initializing downloads")
                                                                 .setContentText("Checking for downloads")
                                                                 .setSmallIcon(android.R.drawable.stat_sys_download);
        // Channels exist only on Android O and later, and there the channel must be registered
        // before this notification is posted or it is not displayed.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel("DisneyLife Downloader Service");
        }
        return notificationBuilder.build();
    }

    /**
     * Shared builder for all status notifications; the text also serves as the ticker that older
     * Android versions show.
     */
    private Notification buildNotification(boolean ongoing, String title, String text, int smallIcon) {
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                                                                 .setOngoing(ongoing)
                                                                 .setContentTitle(title)
                                                                 .setContentText(text)
                                                                 .setSmallIcon(smallIcon)
                                                                 .setTicker(text);

        Notification notification = notificationBuilder.build();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createNotificationChannel("DisneyLife Downloader Service");
        }

        return notification;
    }
}
