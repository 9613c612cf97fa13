/*
 * Keeps one shared instance of this state; the private constructor lets no other exist.
 */
package sdk.contentdirect.drmdownload.states;

public final class PausedDownloadState extends BaseDownloadState {

	private static final PausedDownloadState instance = new PausedDownloadState();

	private PausedDownloadState() {
	}

	public static PausedDownloadState getInstance() {
		return instance;
	}
}
