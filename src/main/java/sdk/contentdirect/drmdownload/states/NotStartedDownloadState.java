/*
 * One instance stands for this state: it is created statically, and the constructor is private.
 */
package sdk.contentdirect.drmdownload.states;

public final class NotStartedDownloadState extends BaseDownloadState {

	private static final NotStartedDownloadState instance = new NotStartedDownloadState();

	private NotStartedDownloadState() {
	}

	public static NotStartedDownloadState getInstance() {
		return instance;
	}
}
