package sdk.contentdirect.common.models;

import android.content.Context;
import android.os.Handler;

import com.cd.sdk.lib.interfaces.downloads.IDownloader;
import com.cd.sdk.lib.models.download.DownloadedInfo;

/**
 * One download handed to a downloader: the item, the listener it reports to, the handler thread
 * and lock of the queue that owns it, and the downloader working on it while there is one.
 */
public class DownloaderRequest {

	public final Handler Handler;
	public final Object LockObject;
	public final Context context;
	public DownloadedInfo downloadInfo;
	public IDownloader.IListener delegate;
	/**
	 * Set by the downloader when it takes the request, cleared when it stops working on it.
	 */
	public IDownloader Downloader;

	public DownloaderRequest(Handler handler, Object lockObject, Context context, DownloadedInfo downloadInfo, IDownloader.IListener delegate) {
		this.Handler = handler;
		this.LockObject = lockObject;
		this.context = context;
		this.downloadInfo = downloadInfo;
		this.delegate = delegate;
	}

	public boolean isDownloading() {
		return Downloader != null;
	}
}
