package sdk.contentdirect.common.utilities;

import com.cd.sdk.lib.interfaces.downloads.IMultiDownloadManager;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * Suspends the download queue when the connection or the settings no longer allow downloading
 * (no connection, or mobile data only while downloads over data are off), and starts it again
 * when they allow it after they did not.
 */
public class QueueSuspender {

	private final IMultiDownloadManager downloadManager;
	private boolean canDownloadOverData;
	/**
	 * A change that leaves downloading allowed, as the sticky broadcast heard on registering as the
	 * service is created, starts nothing: the queue, still empty then, would stop the service.
	 */
	private boolean allowed = true;

	public QueueSuspender(IMultiDownloadManager downloadManager, boolean canDownloadOverData) {
		this.downloadManager = downloadManager;
		this.canDownloadOverData = canDownloadOverData;
	}

	public void setCanDownloadOverData(boolean canDownloadOverData) {
		this.canDownloadOverData = canDownloadOverData;
	}

	public void onConnectivityChanged(boolean hasConnection, boolean hasWiFi) {
		apply(hasConnection && (hasWiFi || canDownloadOverData));
	}

	/**
	 * The queue itself checks for a connection before it starts a download.
	 */
	public void onSettingsChanged(boolean canDownloadOverData, boolean hasWiFi) {
		this.canDownloadOverData = canDownloadOverData;
		apply(hasWiFi || canDownloadOverData);
	}

	private void apply(boolean canDownload) {
		if (canDownload && !allowed) {
			SdkLog.getLogger().log(Level.FINE, "Downloads allowed again, starting the queue");
			downloadManager.startDownloader();
		} else if (!canDownload) {
			boolean suspended = downloadManager.suspendDownloader();
			SdkLog.getLogger().log(Level.FINE, "Downloads not allowed, queue suspended: " + suspended);
		}
		allowed = canDownload;
	}
}
