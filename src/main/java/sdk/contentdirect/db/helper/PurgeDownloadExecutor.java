/*
 * Runs a DeleteDownloadItemsProcessor on the shared ThreadPoolScheduler so deletion happens off
 * the calling thread. Each task locks on the PurgeDownloadExecutor class, so purges run one at a
 * time even when several are submitted; a null id starts the orphan scan.
 */
package sdk.contentdirect.db.helper;

import android.content.Context;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.threading.ThreadPoolScheduler;

public class PurgeDownloadExecutor {

	public static void process(final Context context, final Integer downloadId){

		ThreadPoolScheduler taskScheduler = ThreadPoolScheduler.getInstance();
		SdkLog.getLogger().log(Level.INFO, " creating runnable for ID = " + downloadId);
		Runnable r =  new Runnable() {
			public void run() {
				SdkLog.getLogger().log(Level.INFO, "Thread start  to process  " + downloadId);
				synchronized (PurgeDownloadExecutor.class) {
					new DeleteDownloadItemsProcessor(context,downloadId).processRequest();
				}

			}
		};
		taskScheduler.execute(r);
	}

}
