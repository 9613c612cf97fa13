/*
 * Holds one shared instance, built once when the class loads, and returned by getInstance.
 */
package sdk.contentdirect.drmdownload.states;

public final class QueuedDownloadState extends BaseDownloadState {

	private static final QueuedDownloadState instance = new QueuedDownloadState();

	private QueuedDownloadState() {
	}

	public static QueuedDownloadState getInstance() {
		return instance;
	}
}
