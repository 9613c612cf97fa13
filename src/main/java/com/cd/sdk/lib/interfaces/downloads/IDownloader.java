/*
 * Declares one download as a Runnable, so it runs on whatever thread executes run. It has pause
 * and delete entry points and a listener that hears each stage.
 */
package com.cd.sdk.lib.interfaces.downloads;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.download.DownloaderCompletedResponse;
import com.cd.sdk.lib.models.download.DownloaderErroredResponse;
import com.cd.sdk.lib.models.download.DownloaderPauseRequest;
import com.cd.sdk.lib.models.download.DownloaderPausedResponse;
import com.cd.sdk.lib.models.download.DownloaderStartedResponse;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

/**
 * Downloads one item when run on its own thread, and reports to its IListener.
 */
public interface IDownloader extends Runnable {
    void pauseDownload();

    void pauseDownload(DownloaderPauseRequest request);

    void deleteDownload();

    /**
     * Started, paused, completed, errored and deleted arrive as response objects, while progress
     * and suspended carry the DownloadedInfo itself.
     */
    interface IListener {
        void OnDownloadStarted(DownloaderStartedResponse response);

        void OnDownloadProgress(DownloadedInfo info);

        void OnDownloadPaused(DownloaderPausedResponse response);

        void OnDownloadCompleted(DownloaderCompletedResponse response);

        void OnDownloadErrored(DownloaderErroredResponse response);

        void OnDownloadDeleted(DeleteDownloadedProductResponse response);

        void OnDownloadSuspended(DownloadedInfo info);
    }
}
