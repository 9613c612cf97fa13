/*
 * Exposes its single instance through getInstance; the private constructor blocks any further
 * instance from being made.
 */
package sdk.contentdirect.drmdownload.states;

public final class CompletedDownloadState extends BaseDownloadState {

	private static final CompletedDownloadState instance = new CompletedDownloadState();

	private CompletedDownloadState() {
	}

	public static CompletedDownloadState getInstance() {
		return instance;
	}
}
