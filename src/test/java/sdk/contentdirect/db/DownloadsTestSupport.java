package sdk.contentdirect.db;

import android.os.HandlerThread;

import com.evtetec.disneylife.managers.DownloadEventManager;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;

import java.lang.reflect.Field;

import sdk.contentdirect.db.ormclient.ORMSqliteHelper;
import sdk.contentdirect.drmdownload.DownloadSdkDependencyProvider;
import sdk.contentdirect.drmdownload.DownloaderController;
import sdk.contentdirect.drmdownload.downloadsources.DownloadQueueManager;

/**
 * The download SDK keeps its database, providers, queue and processing thread in process-wide
 * singletons; the app's download manager, which reads them, and its download event manager, which
 * registers the status receiver, keep the first test's application; each test starts them afresh on
 * its own application and database.
 */
public final class DownloadsTestSupport {

    private DownloadsTestSupport() {
    }

    public static void resetSingletons() throws Exception {
        HandlerThread thread = (HandlerThread) get(DownloaderController.class, "processThread");
        if (thread != null) {
            thread.quitSafely();
            thread.join(5000);
        }
        set(DownloaderController.class, "processThread", null);
        set(DownloadQueueManager.class, "instance", null);
        set(DownloadQueueManager.class, "currentRequest", null);
        set(DownloadQueueDataProvider.class, "instance", null);
        set(DownloadDataProvider.class, "instance", null);
        set(DownloadSdkDependencyProvider.class, "instance", null);
        set(DatabaseManager.class, "instance", null);
        ORMSqliteHelper helper = (ORMSqliteHelper) get(ORMSqliteHelper.class, "instance");
        if (helper != null) {
            helper.close();
        }
        set(ORMSqliteHelper.class, "instance", null);
        set(DownloadManager.class, "ourInstance", null);
        set(DownloadManager.class, "horizonApp", HorizonAppBase.getInstance());
        set(DownloadEventManager.class, "horizonApp", HorizonAppBase.getInstance());
        set(DownloadEventManager.class, "downloadStatusBroadcastReceiver", null);
    }

    private static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
