/*
 * Holds one shared instance, built once when the class loads, and returned by getInstance.
 */
package sdk.contentdirect.drmdownload.states;

public final class ErroredDownloadState extends BaseDownloadState {

	private static final ErroredDownloadState instance = new ErroredDownloadState();

	private ErroredDownloadState() {
	}

	public static ErroredDownloadState getInstance() {
		return instance;
	}
}
