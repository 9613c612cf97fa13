/*
 * Produces a new DownloadInitializationFlow for every args object, so no flow state or
 * cancellation flag is shared between downloads.
 */
package com.evtetec.disneylife.framework.playback;

import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlow;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlowFactory;
import sdk.contentdirect.drmdownload.message.DownloadInitializationFlowArgs;

public class DownloadInitializationFlowFactory implements IDownloadInitializationFlowFactory {

	@Override
	public IDownloadInitializationFlow create(DownloadInitializationFlowArgs args) {
		
		return new DownloadInitializationFlow(args);
	}
}
