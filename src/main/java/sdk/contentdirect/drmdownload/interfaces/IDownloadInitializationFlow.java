package sdk.contentdirect.drmdownload.interfaces;

import com.cd.sdk.lib.models.download.DownloadInitializationFlowResult;

import sdk.contentdirect.drmdownload.message.DownloadInitializationFlowArgs;

/**
 * Finds what a download lacks before it can start (its content URL, its licence, its captions),
 * when run on its own thread, and reports each step and the outcome to the listener of its args.
 */
public interface IDownloadInitializationFlow extends Runnable {

	DownloadInitializationFlowArgs getArgs();

	void cancel();

	interface IListener {
		void onStep(String subStatus, DownloadInitializationFlowResult result);

		void onCompleted(DownloadInitializationFlowResult result);

		void onCancelled(DownloadInitializationFlowResult result);

		void onError(DownloadInitializationFlowResult result);
	}
}
