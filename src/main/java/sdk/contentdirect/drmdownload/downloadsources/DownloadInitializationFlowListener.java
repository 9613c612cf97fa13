/*
 * Applies the results of a download initialization flow to the queue manager's current download
 * request. Step, completion and error results are posted to the manager's handler and applied
 * under a lock on the manager, and only if the current request's dbId matches the result's.
 * Completion copies the resolved content URL, protection, license, format and closed-caption path
 * into the request and starts the download thread. Errors are reported through the manager's
 * listener, and cancellation only clears the manager's flow reference.
 */
package sdk.contentdirect.drmdownload.downloadsources;

import com.cd.sdk.lib.models.download.DownloadInitializationFlowResult;
import com.cd.sdk.lib.models.download.DownloaderErroredResponse;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.drmdownload.interfaces.IDownloadInitializationFlow;

public class DownloadInitializationFlowListener implements IDownloadInitializationFlow.IListener
{
    /**
     * Shared with every callback: its handler, initializationFlow, callback and mListener fields
     * are used, and it also serves as the lock.
     */
    private DownloadQueueManager queueManager;

    public DownloadInitializationFlowListener(DownloadQueueManager downloadQueueManager)
    {
        this.queueManager = downloadQueueManager;
    }

    @Override
    public void onStep(final String subStatus, final DownloadInitializationFlowResult result) {
        SdkLog.getLogger().log(Level.FINE, "Step on download: substatus: " + subStatus);

        //Update status/substatus
        queueManager.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (queueManager) {
                    //Double check that the request is in the queue
                    if (DownloadQueueManager.getCurrentDownloadRequest() != null && DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.dbId == result.getDownloadedInfo().dbId) {
                        DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.SubStatus = subStatus;
                        queueManager.callback.OnDownloadStarted(DownloadQueueManager.getCurrentDownloadRequest().downloadInfo);
                    }
                }
            }
        });
    }

    @Override
    public void onCompleted(final DownloadInitializationFlowResult result)
    {

        queueManager.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (queueManager) {
                    SdkLog.getLogger().log(Level.FINE, "initialization completed");

                    if (DownloadQueueManager.getCurrentDownloadRequest() != null && DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.dbId == result.getDownloadedInfo().dbId) {
                        // This is cleared only when the result matches the current request; a
                        // completion for another request leaves the field as it was.
                        queueManager.initializationFlow = null;

                        //Set finished data
                        DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.ContentURL = result.getContentUrl();
                        DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.IsContentProtected = result.isContentProtected();
                        DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.LicenseAcquired = result.getLicenseAcquired();
                        DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.ContentFormatType = result.getContentFormatType().getValue();
                        // The closed-caption path is copied as well because the download worker's
                        // clean-up reads ClosedCaptionFilePath to delete that file when a delete
                        // is pending on exit.
                        DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.ClosedCaptionFilePath = result.getDownloadedInfo().ClosedCaptionFilePath;

                        //Start download thread
                        queueManager.startDownloadThread(DownloadQueueManager.getCurrentDownloadRequest());
                    } else {
                        SdkLog.getLogger().log(Level.WARNING, "Download init flow completed but download was removed from queue");
                    }
                }
            }
        });
    }

    @Override
    public void onCancelled(final DownloadInitializationFlowResult result) {
        // Unlike the other callbacks, this is not posted; it runs at once on the caller's thread
        // and clears the flow without checking which request was cancelled.
        synchronized (queueManager) {
            SdkLog.getLogger().log(Level.FINE, "initialization cancelled");

            queueManager.initializationFlow = null;
        }
    }

    @Override
    public void onError(final DownloadInitializationFlowResult result) {
        SdkLog.getLogger().log(Level.FINE, "initialization errored");

        // This is cleared on the calling thread, outside the lock and before the posted task runs,
        // even when the result no longer matches the current request.
        queueManager.initializationFlow = null;

        queueManager.handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized(queueManager) {
                    if (DownloadQueueManager.getCurrentDownloadRequest() != null && DownloadQueueManager.getCurrentDownloadRequest().downloadInfo.dbId == result.getDownloadedInfo().dbId) {

                        //Send error message to client
                        DRMDownloadException exp;
                        // A DRMDownloadException is passed through with its own type; any other
                        // exception is wrapped and tagged InitializationException.
                        if (result.getException() instanceof DRMDownloadException)
                            exp = (DRMDownloadException)result.getException();
                        else {
                            exp = new DRMDownloadException(result.getException());
                            exp.exceptionType = Enums.CDDRMDownloadExceptionType.InitializationException;
                        }
                        queueManager.mListener.OnDownloadErrored(new DownloaderErroredResponse(DownloadQueueManager.getCurrentDownloadRequest().downloadInfo, null, exp));
                    } else {
                        //Something went wrong -- we should have never gotten into this error handler without the current download being set
                        SdkLog.getLogger().log(Level.WARNING, "Flow errored but no matching request found in the queue.");
                    }
                }
            }
        });
    }
}
