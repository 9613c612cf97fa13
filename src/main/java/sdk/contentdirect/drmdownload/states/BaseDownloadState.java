package sdk.contentdirect.drmdownload.states;

/**
 * The state a download is shown in, one shared instance per state.
 */
public abstract class BaseDownloadState {
}
