/*
 * Exposes its single instance through getInstance; the private constructor blocks any further
 * instance from being made.
 */
package sdk.contentdirect.drmdownload.states;

public final class SuspendedDownloadState extends BaseDownloadState {

	private static final SuspendedDownloadState instance = new SuspendedDownloadState();

	private SuspendedDownloadState() {
	}

	public static SuspendedDownloadState getInstance() {
		return instance;
	}
}
