/*
 * Keeps one shared instance of this state; the private constructor lets no other exist.
 */
package sdk.contentdirect.drmdownload.states;

public final class ActiveDownloadState extends BaseDownloadState {

	private static final ActiveDownloadState instance = new ActiveDownloadState();

	private ActiveDownloadState() {
	}

	public static ActiveDownloadState getInstance() {
		return instance;
	}
}
