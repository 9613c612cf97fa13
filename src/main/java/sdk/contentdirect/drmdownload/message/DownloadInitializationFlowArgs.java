/*
 * The context, download and listener are final and set once by the constructor, which checks none
 * of them for null, so a flow reads the same three values for its whole run and each getter
 * returns its value exactly as it was passed in.
 */
package sdk.contentdirect.drmdownload.message;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlow;

/**
 * What an initialization flow works on: the download and the listener it reports to.
 */
public class DownloadInitializationFlowArgs {

	private final Context context;
	private final DownloadedInfo downloadedInfo;
	private final IDownloadInitializationFlow.IListener listener;

	public DownloadInitializationFlowArgs(Context context, DownloadedInfo downloadedInfo, IDownloadInitializationFlow.IListener listener) {
		this.context = context;
		this.downloadedInfo = downloadedInfo;
		this.listener = listener;
	}

	public Context getContext() {
		return context;
	}

	public DownloadedInfo getDownloadedInfo() {
		return downloadedInfo;
	}

	public IDownloadInitializationFlow.IListener getDownloadInitializationFlowListener() {
		return listener;
	}
}
