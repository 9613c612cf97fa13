package sdk.contentdirect.drmdownload.interfaces;

import sdk.contentdirect.drmdownload.message.DownloadInitializationFlowArgs;

/**
 * Builds an initialization flow for one download. The application hands one in.
 */
public interface IDownloadInitializationFlowFactory {
	IDownloadInitializationFlow create(DownloadInitializationFlowArgs args);
}
