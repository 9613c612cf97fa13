/*
 * Receives download-manager callbacks for one ISManifestDownloader and applies them on the
 * request's Handler, with each posted runnable holding the request's LockObject. started,
 * segmentDownloaded and error check the downloader's paused flag both on the callback thread and
 * again inside the runnable, so events that arrive after a pause are dropped; stopped and complete
 * always run. Sizes are updated on every segment, but progress is published at most about once per
 * 1500 ms, timed by a stopwatch. On completion the final sizes are read from the cache and
 * reported through postDownloadComplete.
 */
package com.sollaza.sdk.lib.isdownload;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.download.DownloadManager;

import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.StopWatch;

final class ManifestDownloadEventListener implements DownloadManager.DownloadEventListener {

    final ISManifestDownloader downloader;
    /**
     * Measures the time since progress was last published. started starts it, each publish
     * restarts it, and stopped, error and complete stop it.
     */
    StopWatch stopWatch;

    ManifestDownloadEventListener(ISManifestDownloader downloader) {
        this.downloader = downloader;
        CDLog.makeLogTag("DownloadEventListener");
        stopWatch = new StopWatch();
    }

    @Override
    public final void started(DRMContent content, final int segmentsDownloaded, final int totalSegments, int secondsDownloaded) {
        //Due to the event listener being threaded, we have to use the pause flag as a workaround here to ensure that stop/pause don't run in too.
        // That is not to say that it is safe to rely on the flag in other circumstances. It is not meant to be that reliable.
        if (!downloader.paused) {
            downloader.mDownloaderRequest.Handler.post(new Runnable() {

                @Override
                public final void run() {
                    synchronized (downloader.mDownloaderRequest.LockObject) {
                        if (!downloader.paused) {
                            SdkLog.getLogger().log(Level.INFO, "Download started. Total number of segments: " + totalSegments);
                            stopWatch.start();
                            // Once the download is under way, LocalVideoFilePath holds the content
                            // URL, because playback reads from the agent's cache.
                            downloader.downInfo.LocalVideoFilePath = downloader.downInfo.ContentURL;

                            //if we don't know the length yet then we set it here
                            // Only filled in when still 0, so a total set earlier is kept. The
                            // downloaded size is updated on every event, even when no progress is
                            // published.
                            storeSizes(content, segmentsDownloaded, totalSegments);
                            // Moves the status to downloading through the downloader's own update
                            // method.
                            downloader.updateDownloadStatus(Enums.CDDLStatus.CDDLStatusDownloading);
                        }
                    }
                }
            });

        } else {
            SdkLog.getLogger().log(Level.FINE, "Ignoring started because of pause flag. ");
        }
    }

    @Override
    public final void segmentDownloaded(DRMContent content, final int segmentPosition, final int segmentsDownloaded, final int totalSegments, int secondsDownloaded) {
        if (!downloader.paused) {

            downloader.mDownloaderRequest.Handler.post(new Runnable() {
                @Override
                public final void run() {
                    synchronized (downloader.mDownloaderRequest.LockObject) {

                        if (!downloader.paused) {
                            SdkLog.getLogger().log(Level.FINE, "ISManifest-Progress: Segment# " + segmentPosition + " downloaded, out of " + totalSegments + " segments in total, " + stopWatch.getElapsedTime() + "ms since last download progress publish.");

                            storeSizes(content, segmentsDownloaded, totalSegments);

                            // Throttles progress publishing: if segments arrive every 400 ms,
                            // about every fourth segment (at 1600 ms) publishes progress.
                            if (stopWatch.getElapsedTime() >= 1500L) {
                                stopWatch.stop();
                                SdkLog.getLogger().log(Level.FINEST, "Publishing ISManifest download progress...");
                                downloader.updateDownloadProgress();
                                stopWatch.start();
                            }
                        }
                    }
                }
            });
        } else {
            SdkLog.getLogger().log(Level.FINE, "Ignoring progress because of pause flag.");
        }
    }


    /**
     * The events count fragments: the bytes come from the cache, and the whole is estimated from
     * the bytes per fragment so far.
     */
    private void storeSizes(DRMContent content, int segmentsDownloaded, int totalSegments) {
        DRMCacheInfo cacheInfo = content.getDRMCacheInfo();
        // With no cache info the byte count is 0, which leaves the estimated total at 0 and so
        // open to being set by a later event.
        long bytes = cacheInfo != null ? cacheInfo.getCachedDataSize(true) : 0;
        if (downloader.getDownloadInfo().FileSizeTotalBytes == 0 && segmentsDownloaded > 0) {
            // For example, 6,000,000 bytes after 3 of 100 segments gives an estimate of
            // 200,000,000. The segmentsDownloaded > 0 check avoids dividing by zero.
            downloader.getDownloadInfo().FileSizeTotalBytes = bytes * totalSegments / segmentsDownloaded;
        }
        downloader.getDownloadInfo().FileSizeDownloadedBytes = bytes;
    }

    @Override
    public final void stopped(DRMContent content, int segmentsDownloaded, int totalSegments, int secondsDownloaded) {
        // Only stops the timer and logs; the download status is left unchanged.
        downloader.mDownloaderRequest.Handler.post(new Runnable() {

            @Override
            public void run() {
                synchronized (downloader.mDownloaderRequest.LockObject) {
                    SdkLog.getLogger().log(Level.FINE, "stopped");
                    stopWatch.stop();
                    SdkLog.getLogger().log(Level.SEVERE, "Listener: Stopped" + downloader.downInfo.DownloadStatus);
                }
            }
        });
    }

    @Override
    public final void error(DRMContent content, final DRMError drmError) {
        SdkLog.getLogger().log(Level.WARNING, "error on download: " + drmError.toString());

        if (!downloader.paused) {

            // This error is logged and otherwise ignored, so nothing is posted and no failure is
            // reported.
            if (drmError == DRMError.CACHE_CONSISTENCY_ERROR) {
                SdkLog.getLogger().log(Level.WARNING, "Received DRMError.CACHE_CONSISTENCY_ERROR but ignoring it because of a known issue.");
            } else {
                downloader.mDownloaderRequest.Handler.post(new Runnable() {

                    @Override
                    public void run() {
                        synchronized (downloader.mDownloaderRequest.LockObject) {
                            if (!downloader.paused) {
                                SdkLog.getLogger().log(Level.SEVERE, "Error occured downloading content: " + drmError.toString());
                                stopWatch.stop();
                                DRMDownloadException drmMedEx = null;

                                // Network and cache-retrieval errors cancel the session and detach
                                // the downloader from the request, then still fall through to
                                // report an error.
                                if (drmError == DRMError.IO_NETWORK_ERROR || drmError == DRMError.IO_HTTP_ERROR || drmError == DRMError.CACHE_CONTENT_RETRIEVAL_ERROR) {
                                    SdkLog.getLogger().log(Level.SEVERE, "Network connection error occurred");
                                    downloader.startPauseDownload();
                                    downloader.mDownloaderRequest.Downloader = null;

                                }
                                else if (drmError == DRMError.IO_FILE_RESOURCE_FULL_ERROR) {
                                    SdkLog.getLogger().log(Level.SEVERE, "Disk space error occurred");
                                    drmMedEx = new DRMDownloadException("Disk space error: ", Enums.CDDRMDownloadExceptionType.DiskSpaceException);
                                }

                                if (drmMedEx == null) {
                                    // Any error without a specific mapping uses the exception type
                                    // whose name matches the DRMError, so network errors are
                                    // reported under their own error names.
                                    drmMedEx = new DRMDownloadException("Error during download", Enums.CDDRMDownloadExceptionType.valueOf(drmError.toString()));
                                }

                                // The failure is reported through the downloader's post-execute
                                // path, with the exception as the argument.
                                downloader.onPostExecute(drmMedEx);
                            }
                        }
                    }
                });
            }
        } else {
            SdkLog.getLogger().log(Level.FINE, "Ignoring error because of pause flag.");
        }
    }

    @Override
    public final void complete(final DRMContent content, final int totalSegments, int numberOfSeconds) {
        downloader.mDownloaderRequest.Handler.post(new Runnable() {

            @Override
            public final void run() {
                synchronized (downloader.mDownloaderRequest.LockObject) {
                    SdkLog.getLogger().log(Level.FINE, "Download completed. Total segments: " + totalSegments);
                    stopWatch.stop();
                    SdkLog.getLogger().log(Level.FINE, "Setting download to complete status...");
                    // The status is set directly here rather than through updateDownloadStatus,
                    // and the pause flag is not checked.
                    downloader.downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
                    downloader.downInfo.LocalVideoFilePath = downloader.downInfo.ContentURL;

                    DRMCacheInfo cacheInfo = downloader.getDRMContent().getDRMCacheInfo();
                    // Both the total and the downloaded size take the final cached size, replacing
                    // the estimate made by storeSizes.
                    long currentFileSize = cacheInfo.getCachedDataSize(false);

                    downloader.downInfo.FileSizeDownloadedBytes = currentFileSize;
                    downloader.downInfo.FileSizeTotalBytes = currentFileSize;

                    downloader.postDownloadComplete();
                }
            }
        });
    }

}
