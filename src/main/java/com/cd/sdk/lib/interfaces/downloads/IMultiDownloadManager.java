/*
 * Declares the manager over the whole download queue. Callers start, resume, pause and delete
 * items with request objects, and set the manager up from a RecreateDownloadQueueRequest. They
 * also start, interrupt or suspend the downloader as a whole. Its IListener hears each item's
 * stages, from being added to the queue to deletion, and events for the queue as a whole.
 */
package com.cd.sdk.lib.interfaces.downloads;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DeleteDownloadedProductRequest;
import com.cd.sdk.lib.models.requests.PauseDownloadRequest;
import com.cd.sdk.lib.models.requests.RecreateDownloadQueueRequest;
import com.cd.sdk.lib.models.requests.StartDownloadRequest;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;

import java.util.List;

/**
 * Runs the download queue, one item at a time, and reports to its IListener.
 */
public interface IMultiDownloadManager {
    void startDownload(StartDownloadRequest request);

    void resumeDownload(DownloadedInfo downloadedInfo);

    /**
     * pauseDownload and suspendDownloader return a boolean, while the other commands return
     * nothing.
     */
    boolean pauseDownload(PauseDownloadRequest request);

    void deleteDownloadedProduct(DeleteDownloadedProductRequest request);

    void initializeDownloader(RecreateDownloadQueueRequest request);

    void interruptDownloader();

    int getQueueSize();

    int getQueuedItemCount();

    /**
     * Returns a boxed Boolean, so a caller must allow for null before unboxing.
     */
    Boolean isDownloadActive();

    void startDownloader();

    boolean suspendDownloader();

    void setUseCellularData(boolean useCellularData);

    void rearrangeDownloads(List<DownloadedInfo> rearrangeList, int index);

    interface IListener {
        void OnDownloadAddedToQueue(DownloadedInfo downloadInfo);

        void OnDownloadAboutToStart(DownloadedInfo downloadInfo);

        void OnDownloadStarted(DownloadedInfo downloadInfo);

        void OnDownloadProgress(DownloadedInfo downloadInfo);

        void OnDownloadPaused(DownloadedInfo downloadInfo);

        void OnDownloadCompleted(DownloadedInfo downloadInfo);

        /**
         * An error carries a DRMDownloadException beside the item.
         */
        void OnDownloadErrored(DownloadedInfo downloadInfo, DRMDownloadException exception);

        void OnDownloadDeleted(DeleteDownloadedProductResponse response);

        void OnDownloadSuspended(DownloadedInfo downloadInfo);

        void OnDownloadsFinished();

        void OnDownloaderInterruptComplete();

        /**
         * Receives the same DownloadRearrangeResponse type that the queue provider's rearrange
         * returns.
         */
        void OnDownloadRearrangeComplete(DownloadRearrangeResponse downloadRearrangeResponse);
    }
}
