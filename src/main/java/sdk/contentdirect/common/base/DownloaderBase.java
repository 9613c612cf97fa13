/*
 * Base class for downloaders that binds itself to one DownloaderRequest, keeps the status of that
 * request's DownloadedInfo, and reports status changes to the request's delegate. The constructor
 * registers the instance as the request's Downloader, and pauseDownloadComplete clears that link
 * again. Subclasses supply run, the request-taking deleteDownload and the log tag.
 * updateDownloadStatus notifies the delegate as soon as a status is set, while onPostExecute
 * notifies it of whatever status the work ended in. raiseDownloadError decides between an errored
 * and a paused state from how many bytes had arrived.
 */
package sdk.contentdirect.common.base;

import com.cd.sdk.lib.interfaces.downloads.IDownloader;
import com.cd.sdk.lib.models.download.BaseDownloaderRequest;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.download.DownloaderCompletedResponse;
import com.cd.sdk.lib.models.download.DownloaderDeleteRequest;
import com.cd.sdk.lib.models.download.DownloaderErroredResponse;
import com.cd.sdk.lib.models.download.DownloaderPauseRequest;
import com.cd.sdk.lib.models.download.DownloaderPausedResponse;
import com.cd.sdk.lib.models.download.DownloaderStartedResponse;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.models.DownloaderRequest;

public abstract class DownloaderBase implements IDownloader {
    /**
     * Holds the info reference taken at construction; getDownloadInfo reads the request's current
     * field instead, so the two differ if the request's downloadInfo is replaced later.
     */
    public DownloadedInfo downInfo;
    public DownloaderRequest mDownloaderRequest;
    protected File               ccFile;
    protected boolean deleteFileOnExit;
    protected FileOutputStream output;
    protected File vidFile;

    public DownloaderBase (DownloaderRequest request) {
        mDownloaderRequest = request;
        downInfo = mDownloaderRequest.downloadInfo;
        deleteFileOnExit = false;
        // Links the request back to this downloader; pauseDownloadComplete sets this back to null.
        mDownloaderRequest.Downloader = this;
    }
    
    public void deleteDownload() {
        // just call over-ridden deleteDownload()
        deleteDownload(new DownloaderDeleteRequest (null, false));
    }

    abstract public void deleteDownload(DownloaderDeleteRequest request);

    public DownloadedInfo getDownloadInfo(){
        return mDownloaderRequest.downloadInfo;
    }

    protected abstract String getLOG_TAG ();

    public void pauseDownload() {
        pauseDownload(new DownloaderPauseRequest (null, false));
    }

    /**
     * Marks the download paused and detaches this downloader from its request, so the request no
     * longer points at it.
     */
    protected void pauseDownloadComplete() {
        mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadPaused;
        mDownloaderRequest.Downloader = null;
    }

    /**
     * A download that has no bytes becomes errored, while one with some bytes becomes paused, so
     * it can be resumed; a deleted or already errored status is kept. For example, 0 bytes while
     * downloading gives errored, 1024 bytes while downloading gives paused, and deleted stays
     * deleted.
     */
    protected void raiseDownloadError(DownloadedInfo di, DRMDownloadException ex) {
        if ((di.FileSizeDownloadedBytes == 0) && (di.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadDeleted) && (di.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadErrored)) {
            di.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadErrored;
        } else if ((di.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadDeleted) && (di.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadErrored)) {
            di.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadPaused;
        }

        // The error flag and message are set in every case, even when the status was left
        // unchanged.
        di.DownloadErrorOccured = true;
        di.ErrorDescription = ex.message;

        // The delegate gets the request's own DownloadedInfo, not the di argument.
        mDownloaderRequest.delegate.OnDownloadErrored(new DownloaderErroredResponse(mDownloaderRequest.downloadInfo, null, ex));
    }

    //TODO : should I throw this exception from here? Or should allow OnPostExecute to throw this exception?
    public void onPostExecute(DRMDownloadException ex) {
        // On an exception the delegate gets an error response and the status is left as it is;
        // otherwise the status-based dispatch runs with no request, so a paused response carries a
        // null token.
        if (ex != null) {
            mDownloaderRequest.delegate.OnDownloadErrored(new DownloaderErroredResponse(mDownloaderRequest.downloadInfo, null, ex));
        } else {
            this.onPostExecute((BaseDownloaderRequest) null);
        }
    }

    public void onPostExecute(BaseDownloaderRequest request) {
        SdkLog.getLogger().log(Level.INFO, "DownloaderBase::onPostExecute: " + mDownloaderRequest.downloadInfo.DownloadStatus.toString());

        // Only complete, paused, suspended and deleted lead to a delegate call; any other status,
        // such as downloading or errored, is only logged.
        if (mDownloaderRequest.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadComplete) {
            mDownloaderRequest.downloadInfo.IsReadyToPlay = true;
            mDownloaderRequest.delegate.OnDownloadCompleted(new DownloaderCompletedResponse(mDownloaderRequest.downloadInfo, null));
        } else if (mDownloaderRequest.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadPaused) {
            mDownloaderRequest.delegate.OnDownloadPaused(new DownloaderPausedResponse(mDownloaderRequest.downloadInfo, request != null ? request.getToken() : null));
            SdkLog.getLogger().log(Level.FINE, "onDownloadPaused called");
        } else if (mDownloaderRequest.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadSuspended) {
            mDownloaderRequest.delegate.OnDownloadSuspended(mDownloaderRequest.downloadInfo);
        } else if (mDownloaderRequest.downloadInfo.DownloadStatus == Enums.CDDLStatus.CDDLStatusDownloadDeleted) {
            // The list holds the same DownloadedInfo object, so the zeroed sizes set below are
            // also what the delegate sees in the response.
            DeleteDownloadedProductResponse response = new DeleteDownloadedProductResponse();
            response.DownloadInfo = new ArrayList<>();
            response.DownloadInfo.add(mDownloaderRequest.downloadInfo);

            mDownloaderRequest.downloadInfo.FileSizeDownloadedBytes = 0;
            mDownloaderRequest.downloadInfo.FileSizeTotalBytes = 0;
            mDownloaderRequest.downloadInfo.IsReadyToPlay = false;

            mDownloaderRequest.delegate.OnDownloadDeleted(response);
        } else {
            SdkLog.getLogger().log(Level.SEVERE, "I did nothing in DownloaderBase::onPostExecute!!!. Download status: " + mDownloaderRequest.downloadInfo.DownloadStatus.toString());
        }
    }

    public abstract void run();

    public void updateDownloadProgress() {
        // Every progress report forces the status to downloading first, so progress reported after
        // a pause switches the download back to downloading.
        if (mDownloaderRequest.downloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloading) {
            mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloading;
        }
        mDownloaderRequest.delegate.OnDownloadProgress(mDownloaderRequest.downloadInfo);
    }

    /**
     * The status is stored for any value, but only complete, suspended, paused, started and
     * downloading raise a callback; errored or deleted are stored without one. Unlike
     * onPostExecute, complete here does not set IsReadyToPlay.
     */
    public void updateDownloadStatus(Enums.CDDLStatus status) {
        mDownloaderRequest.downloadInfo.DownloadStatus = status;

        switch (status) {
            case CDDLStatusDownloadComplete:
                mDownloaderRequest.delegate.OnDownloadCompleted(new DownloaderCompletedResponse(mDownloaderRequest.downloadInfo, null));
                break;
            case CDDLStatusDownloadSuspended:
                mDownloaderRequest.delegate.OnDownloadSuspended(mDownloaderRequest.downloadInfo);
                break;
            case CDDLStatusDownloadPaused:
                mDownloaderRequest.delegate.OnDownloadPaused(new DownloaderPausedResponse(mDownloaderRequest.downloadInfo, null));
                break;
            case CDDLStatusDownloadStarted:
                mDownloaderRequest.delegate.OnDownloadStarted(new DownloaderStartedResponse(mDownloaderRequest.downloadInfo, null));
                break;
            case CDDLStatusDownloading:
                mDownloaderRequest.delegate.OnDownloadProgress(mDownloaderRequest.downloadInfo);
                break;
        }
    }
}
