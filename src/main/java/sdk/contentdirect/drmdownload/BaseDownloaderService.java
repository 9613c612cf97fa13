/*
 * An abstract Android started service that keeps downloads running in the background, with the
 * queue work done by a DownloaderController built on creation. On creation it also runs
 * PurgeDownloadExecutor and takes one Wi-Fi lock and one partial wake lock, both shared across the
 * process. Each start command takes the locks again and promotes the service to the foreground
 * when a download-type action meets at least one active download, then hands the intent to the
 * controller. The controller calls back through IDownloaderView, and on an empty queue the service
 * cleans up, drops the locks, leaves the foreground and stops itself. Subclasses supply the
 * notifications and the concrete service class.
 */
package sdk.contentdirect.drmdownload;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.DownloadHelper;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.DownloadDataProvider;
import sdk.contentdirect.db.helper.PurgeDownloadExecutor;

public abstract class BaseDownloaderService extends Service implements DownloaderController.IDownloaderView {

    public static final int VALID_ENTITLEMENT_DELETE_NOTIF_ID = 1099;
    /**
     * Used both by startForeground and by the cancel in stopForegroundService, so both calls see
     * the same id; being static and not final, a change here applies to every instance.
     */
    protected static int FOREGROUND_NOTIF_ID = 99999;
    public static final String INTENT_DOWNLOAD_ACTION_REQUEST = "intent.contentdirect.shared.service.DownloaderService.DOWNLOAD_ACTION_REQUEST";
    protected NotificationManager mDownloadingNotificationManager;
    public static final String INTENT_ARG_DOWNLOAD_ACTION = "__DOWNLOAD_ACTION";
    public static final String INTENT_ARG_DOWNLOAD_INFO_FULL = "__DOWNLOAD_INFO_FULL";
    public static final String INTENT_ARG_DOWNLOAD_INFO_LIST = "__DOWNLOAD_INFO_LIST";
    public static final String INTENT_ARG_DOWNLOAD_INFO_ID = "__DOWNLOAD_INFO_ID";
    public static final String INTENT_ARG_DOWNLOAD_GROUPID = "__DOWNLOAD_GROUPID";
    public static final String INTENT_ARG_REARRANGE_DOWNLOAD_INDEX = "__REARRANGE_DOWNLOAD_INDEX";
    public static final String INTENT_ARG_SETTINGS_CHANGE_ACTION = "__DOWNLOAD_SETTINGS_CHANGE";
    public static final String INTENT_ARG_MANIFEST_DOWNLOAD_MAX_BITRATE = "__DOWNLOAD_MANIFEST_DOWNLOAD_MAX_BITRATE";
    public static final String INTENT_ARG_SD_CARD_PATH = "__DOWNLOAD_SD_CARD_PATH";
    public static final String INTENT_ARG_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE = "__DOWNLOAD_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE";
    public static final String INTENT_ARG_CAN_DOWNLOAD_OVER_DATA = "__DOWNLOAD_CAN_DOWNLOAD_OVER_DATA";
    public static final String INTENT_ARG_DELETE_ALL_DOWNLOADS = "__DELETE_ALL_DOWNLOADS";

    /**
     * Static and volatile so every service instance shares one lock object of each kind, created
     * lazily by the synchronized getters below.
     */
    private static volatile WifiManager.WifiLock wifiLock;
    private static volatile PowerManager.WakeLock wakeLock;

    private static final String logTag = CDLog.makeLogTag(BaseDownloaderService.class);

    public abstract void cancelAllDownloadNotifications();
    public abstract void cancelDownloadingNotification();
    public abstract void createDownloadingNotificationStatus(DownloadedInfo downloadInfo, int queuedCount);
    protected abstract Notification createInitialForegroundNotification();
    protected abstract Class getDownloadServiceClass();
    @Override
    public abstract void updateDownloadingNotificationStatus(DownloadedInfo downloadInfo);
    @Override
    public abstract void updateDownloadingNotificationQueuedStatus(int downloadId);
    @Override
    public abstract void showNetworkConnectionError();
    public abstract void showDownloadCompleteNotification(DownloadedInfo download);

    /**
     * Synchronized on the class, so concurrent first calls still create only one lock. Because it
     * is reference-counted, each acquire needs its own release before Wi-Fi is let go.
     */
    private static synchronized WifiManager.WifiLock getWifiLock(Context context) {
        if (wifiLock == null) {
            WifiManager mgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            wifiLock = mgr.createWifiLock(WifiManager.WIFI_MODE_FULL, logTag + "_WIFILOCK");
            wifiLock.setReferenceCounted(true);
        }

        return wifiLock;
    }

    /**
     * Same lazy, class-synchronized creation as the Wi-Fi lock; a partial wake lock keeps the CPU
     * running while the screen may turn off.
     */
    private static synchronized PowerManager.WakeLock getWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, logTag + "_WAKELOCK");
            wakeLock.setReferenceCounted(true);
        }

        return wakeLock;
    }

    private DownloaderController downloaderController;

    public BaseDownloaderService() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        SdkLog.getLogger().log(Level.INFO, "DownloaderService created...");
        downloaderController = new DownloaderController(this, this.getApplicationContext());
        mDownloadingNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        PurgeDownloadExecutor.process(this.getApplicationContext(), null);
        // Taken on creation so that work started by the first command already runs under both
        // locks.
        acquireLocks();
    }

    @Override
    public void onDestroy() {
        SdkLog.getLogger().log(Level.INFO, "DownloaderService destroyed...");

        // The controller is shut down before the locks are released, so any work it is still doing
        // keeps the CPU and Wi-Fi until it has stopped.
        downloaderController.onDestroy();
        releaseLocks();
        cancelDownloadingNotification();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only drive the service with start intents built
        // by createIntent.
        return null;
    }

    /**
     * Acquires only when the lock is not held, so the reference count never goes above one.
     * Example: onCreate and then three start commands still leave a count of one, which a single
     * release clears.
     */
    private void acquireLocks() {
        WifiManager.WifiLock wFactoryLock = getWifiLock(getApplicationContext());

        if (!wFactoryLock.isHeld()) {
            SdkLog.getLogger().log(Level.INFO, "Wifi lock aquired...");
            wFactoryLock.acquire();
        }

        PowerManager.WakeLock mFactoryLock = getWakeLock(getApplicationContext());

        if (!mFactoryLock.isHeld()) {
            SdkLog.getLogger().log(Level.INFO, "Wake lock aquired...");
            mFactoryLock.acquire();
        }
    }

    /**
     * Releases only a held lock, so calling it twice (first on an empty queue, then in onDestroy)
     * is harmless: the second call finds nothing held.
     */
    private void releaseLocks() {
        WifiManager.WifiLock wFactoryLock = getWifiLock(getApplicationContext());

        if (wFactoryLock.isHeld()) {
            wFactoryLock.release();
            SdkLog.getLogger().log(Level.INFO, "Wifi lock released...");
        }

        PowerManager.WakeLock mFactoryLock = getWakeLock(getApplicationContext());

        if (mFactoryLock.isHeld()) {
            mFactoryLock.release();
            SdkLog.getLogger().log(Level.INFO, "Wake lock released...");
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        SdkLog.getLogger().log(Level.INFO, "DownloaderService onStartCommand... Flags: " + flags + " StartId: " + startId);

        // The locks may already have been released by onDownloadQueueEmpty; taking them again
        // covers a later start that reaches this same instance.
        acquireLocks();
        // Goes into the foreground before the controller handles the intent, so the download
        // begins with the foreground notification already shown.
        checkAndStartForegroundService(intent);
        downloaderController.onStartCommand(intent);
        // With START_NOT_STICKY, the system does not recreate the service after killing it unless
        // start intents are still pending.
        return START_NOT_STICKY;
    }

    @Override
    public void onDownloadQueueEmpty() {
        SdkLog.getLogger().log(Level.FINE, "onDownloadQueueEmpty: stopping the service.");

        // Order matters: the controller is cleaned up first, the locks are released next, and the
        // foreground notification is removed before the service stops itself.
        downloaderController.cleanup();
        releaseLocks();
        stopForegroundService();
        finishService();
    }

    @Override
    public void sendStatusBroadcast(Intent intent) {
        this.sendBroadcast(intent);
    }

    public double getDownloadPercentage(DownloadedInfo downloadInfo) {
        return DownloadHelper.getDownloadPercentage(downloadInfo.FileSizeDownloadedBytes, downloadInfo.FileSizeTotalBytes);
    }

    /**
     * Builds an explicit intent for the given service class and sends the data as JSON through
     * Gson. Example: RESUME with both an item and a list gives the action, the over-data flag and
     * INFO_FULL only.
     */
    protected static Intent createIntent(
            Context context,
            Class<?> serviceClass,
            String groupId,
            List<DownloadedInfo> downloadInfoList,
            DownloadedInfo downloadInfo,
            Enums.DownloadAction action,
            Integer manifestDownloadMaxBitRate,
            boolean canDownloadOverData,
            String sdCardPath,
            boolean canDownloadToExternalStorage) {
        Intent svc = new Intent(context, serviceClass);
        svc.putExtra(INTENT_ARG_DOWNLOAD_ACTION, action);
        svc.putExtra(INTENT_ARG_CAN_DOWNLOAD_OVER_DATA, canDownloadOverData);

        // The bitrate, SD card path and external-storage flag are only read when starting a new
        // download, so other actions leave them out.
        if (action == Enums.DownloadAction.DOWNLOAD) {
            svc.putExtra(INTENT_ARG_MANIFEST_DOWNLOAD_MAX_BITRATE, manifestDownloadMaxBitRate);
            svc.putExtra(INTENT_ARG_SD_CARD_PATH, sdCardPath);
            svc.putExtra(INTENT_ARG_CAN_DOWNLOAD_TO_EXTERNAL_STORAGE, canDownloadToExternalStorage);
        }

        // A single item takes precedence over the list; if both are null, neither extra is
        // written.
        if (downloadInfo != null) {
            svc.putExtra(INTENT_ARG_DOWNLOAD_INFO_FULL, new GsonBuilder().create().toJson(downloadInfo));
        } else if (downloadInfoList != null) {
            svc.putExtra(INTENT_ARG_DOWNLOAD_INFO_LIST, new GsonBuilder().create().toJson(downloadInfoList));
        }

        // An empty group id is treated like null, and the extra is left out.
        if (groupId != null && groupId.length() > 0) {
            svc.putExtra(INTENT_ARG_DOWNLOAD_GROUPID, groupId);
        }

        return svc;
    }

    protected void checkAndStartForegroundService(Intent intent) {
        if (isActionADownloadAction(intent)) {
            startForegroundService(FOREGROUND_NOTIF_ID, null);
        }
    }

    /**
     * The database is only queried when the intent has an action extra. Example: RESUME with no
     * active downloads returns false, and the service stays in the background.
     */
    protected boolean isActionADownloadAction(Intent intent) {
        boolean hasDownloadAction = false;
        boolean hasActiveDownloads = false;

        if (DownloaderController.containsDownloadAction(intent)) {
            Enums.DownloadAction action = DownloaderController.getDownloadAction(intent);
            hasDownloadAction =
                    (action == Enums.DownloadAction.DOWNLOAD
                            || action == Enums.DownloadAction.RESTART
                            || action == Enums.DownloadAction.RESUME);
            hasActiveDownloads =
                    ListUtil.isNotNullOrEmpty(
                            DownloadDataProvider
                                    .getInstance(getApplicationContext())
                                    .getActiveDownloadsOrderedByQueuePosition(false, 1L));
        }

        return (hasDownloadAction && hasActiveDownloads);
    }

    protected void startForegroundService(int notificationId, Notification notification) {
        // A null notification falls back to the subclass's initial foreground notification.
        Notification foregroundNotification = notification != null ? notification : createInitialForegroundNotification();
        startForeground(notificationId, foregroundNotification);
    }

    protected void stopForegroundService() {
        this.stopForeground(true);

        mDownloadingNotificationManager.cancel(FOREGROUND_NOTIF_ID);
    }

    protected void finishService() {
        // Stops through an explicit intent to the subclass's class on the application context,
        // which triggers onDestroy.
        Intent stopIntent = new Intent(getApplicationContext(), getDownloadServiceClass());
        getApplicationContext().stopService(stopIntent);
    }
}
