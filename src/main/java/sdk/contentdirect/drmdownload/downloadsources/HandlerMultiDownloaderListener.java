/*
 * Wraps an IDownloader.IListener so that each of its seven callbacks is not run on the thread that
 * calls it but posted as a Runnable to a Handler, which runs it on that Handler's thread. Each
 * method only queues the call and returns at once. The wrapped listener then gets the callbacks in
 * the order they were posted to that Handler's queue. The handler and listener are set once in the
 * constructor and shared by every posted Runnable.
 */
package sdk.contentdirect.drmdownload.downloadsources;

import android.os.Handler;

import com.cd.sdk.lib.interfaces.downloads.IDownloader;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.download.DownloaderCompletedResponse;
import com.cd.sdk.lib.models.download.DownloaderErroredResponse;
import com.cd.sdk.lib.models.download.DownloaderPausedResponse;
import com.cd.sdk.lib.models.download.DownloaderStartedResponse;
import com.cd.sdk.lib.models.responses.DeleteDownloadedProductResponse;

/**
 * Forwards downloader callbacks to a listener on the Handler's associated thread.
 */
public class HandlerMultiDownloaderListener implements IDownloader.IListener {

    /**
     * Sets the thread for every forwarded callback; calls go onto its message queue and are never
     * run inline.
     */
    private final Handler handler;
    /**
     * Receives the callbacks only from inside the posted Runnables, never directly from this
     * class.
     */
    private final IDownloader.IListener listener;

    /**
     * @param handler  The handler that will be used to handle {@link IDownloader.IListener} callbacks.
     * @param listener {@link IDownloader.IListener} on which to fire the callbacks
     */
    public HandlerMultiDownloaderListener(Handler handler, IDownloader.IListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void OnDownloadStarted(final DownloaderStartedResponse response) {
        // The final parameter is captured by the anonymous Runnable; the boolean returned by post
        // is not checked.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadStarted(response);
            }
        });
    }

    @Override
    public void OnDownloadProgress(final DownloadedInfo info) {
        // Each progress call posts its own Runnable, so frequent progress events pile up on the
        // handler's queue until its thread drains them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadProgress(info);
            }
        });
    }

    @Override
    public void OnDownloadPaused(final DownloaderPausedResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadPaused(response);
            }
        });
    }

    @Override
    public void OnDownloadCompleted(final DownloaderCompletedResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadCompleted(response);
            }
        });
    }

    @Override
    public void OnDownloadErrored(final DownloaderErroredResponse response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadErrored(response);
            }
        });
    }

    @Override
    public void OnDownloadDeleted(final DeleteDownloadedProductResponse info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadDeleted(info);
            }
        });
    }

    @Override
    public void OnDownloadSuspended(final DownloadedInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnDownloadSuspended(info);
            }
        });
    }
}
