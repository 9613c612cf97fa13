/*
 * Runs a DASH on-demand download as a DownloaderBase task by delegating the work to a
 * DashOnDemandDownloadAgent. The agent is created on first use from the request's context and
 * content URL and kept afterwards. run either starts the agent's download with the local path,
 * bitrate cap and mDownloadAgentListener, or, if the agent reports the content as already
 * complete, marks it complete at once. The listener posts start, progress and completion callbacks
 * onto the request's Handler and updates the shared download info under the request's LockObject.
 * Pause and delete block on the agent and report through onPostExecute only when the request is
 * not silent.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import com.cd.sdk.lib.models.download.BaseDownloaderRequest;
import com.cd.sdk.lib.models.download.DownloaderDeleteRequest;
import com.cd.sdk.lib.models.download.DownloaderPauseRequest;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.base.DownloaderBase;
import sdk.contentdirect.common.models.DownloaderRequest;
import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;

public class AscDashOnDemandDownloader extends DownloaderBase
{
    private DashDependencyProvider dependencyProvider;
    private DashOnDemandDownloadAgent agent;

    public AscDashOnDemandDownloader(DownloaderRequest downloadRequest, DashDependencyProvider dependencyProvider)
    {
        super(downloadRequest);
        this.dependencyProvider = dependencyProvider;
    }

    @Override
    protected String getLOG_TAG()
    {
        return null;
    }

    @Override
    public synchronized void pauseDownload(DownloaderPauseRequest request)
    {
        // Blocks until the agent has cancelled; a silent pause stops the transfer but skips the
        // completion callbacks.
        getOrCreateAgent().blockingCancel();
        if(!request.isSilent())
        {
            pauseDownloadComplete();
            onPostExecute(request);
        }
    }

    @Override
    public synchronized void run()
    {
        try
        {
            SdkLog.getLogger().log(Level.INFO, "Starting Asc Dash on demand downloader");
            DashOnDemandDownloadAgent dashAgent = getOrCreateAgent();

            // Content the agent already holds in full is not fetched again; it goes straight to
            // completion with the stored sizes.
            if(!dashAgent.isFullyDownloaded()) {
                SdkLog.getLogger().log(Level.INFO, "Dash content not fully downloaded. Starting download.");
                dashAgent.startDownload(dependencyProvider,
                        mDownloaderRequest.downloadInfo.LocalVideoFilePath,
                        mDownloaderRequest.downloadInfo.manifestDownloadMaxBitRate,
                        mDownloadAgentListener);
            }
            else {
                SdkLog.getLogger().log(Level.WARNING, "Trying to download a downloaded product. Raising download complete event.");
                completeDownload(dashAgent.getDashDownload());
            }
        }
        catch (DRMDownloadException ex)
        {
            // A DRM exception is reported as is, while any other failure is logged and wrapped as
            // an InitializationException.
            raiseDownloadError(mDownloaderRequest.downloadInfo, ex);
        }
        catch (Exception ex)
        {
            SdkLog.getLogger().log(Level.SEVERE, "ISManifestDownload DRMAgent error: " + mDownloaderRequest.downloadInfo.toString(), ex);
            raiseDownloadError(mDownloaderRequest.downloadInfo,
                    DRMDownloadException.make("Error downloading manifest ",
                            Enums.CDDRMDownloadExceptionType.InitializationException));
        }
    }

    private void completeDownload(PersistentDashDownload dynamicDownload) {
        // Runs either directly from run or from a Handler-posted callback, so the status and size
        // fields are written under the request's shared lock.
        synchronized (mDownloaderRequest.LockObject) {
            SdkLog.getLogger().log(Level.FINE, "Download completed. Total download size: " + dynamicDownload.downloadedSize);
            SdkLog.getLogger().log(Level.FINE, "Setting download to complete status...");
            downInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadComplete;
            downInfo.FileSizeDownloadedBytes = dynamicDownload.downloadedSize;
            downInfo.FileSizeTotalBytes = dynamicDownload.size;
            // A null request is passed because completion is not tied to any pause or delete
            // request.
            onPostExecute((BaseDownloaderRequest) null);
        }
    }

    @Override
    public synchronized void deleteDownload(DownloaderDeleteRequest request)
    {
        // Blocks until the agent has removed the download; a silent delete then returns without
        // changing the stored status.
        getOrCreateAgent().blockingDeleteDownload();
        if(!request.isSilent())
        {
            // The status is set to deleted and the downloader reference dropped before
            // onPostExecute reports the change.
            mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadDeleted;
            SdkLog.getLogger().log(Level.INFO, "Starting delete download process for currently downloading file...");
            mDownloaderRequest.Downloader = null;
            onPostExecute((BaseDownloaderRequest) null);
        }
    }

    private DashOnDemandDownloadAgent getOrCreateAgent() {
        // Built on first use by any of run, pause or delete, then reused; a missing request fails
        // with IllegalArgumentException before any agent lookup.
        if(agent == null)
        {
            if(mDownloaderRequest == null)
            {
                throw new IllegalArgumentException("Download request cannot be null to instantiate download agent");
            }

            agent = DashOnDemandDownloadAgent.getAgent(mDownloaderRequest.context, mDownloaderRequest.downloadInfo.ContentURL);
        }

        return agent;
    }

    public DashOnDemandDownloadAgent.Listener mDownloadAgentListener = new DashOnDemandDownloadAgent.Listener()
    {
        @Override
        public void onDownloadStarted(final PersistentDashDownload dynamicDownload) {
            // Agent callbacks are moved onto the request's Handler, and each posted task takes the
            // request's LockObject before touching the download info.
            mDownloaderRequest.Handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (mDownloaderRequest.LockObject) {
                            // A null size is logged as "0" and leaves FileSizeTotalBytes
                            // unchanged.
                            String downloadSize = dynamicDownload.size == null ? "0" : dynamicDownload.size.toString();
                            SdkLog.getLogger().log(Level.INFO, "Download started. Total number of segments: " + downloadSize);
                            getDownloadInfo().LocalVideoFilePath = dynamicDownload.localPath;
                            if(dynamicDownload.size != null) {
                                getDownloadInfo().FileSizeTotalBytes = dynamicDownload.size;
                            }

                            updateDownloadStatus(Enums.CDDLStatus.CDDLStatusDownloading);
                        }
                    }
                });
        }

        @Override
        public void onDownloadProgressUpdate(final Long segmentSize, final long downloadedSize)
        {
            mDownloaderRequest.Handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mDownloaderRequest.LockObject) {
                        // Progress that arrives while the download is paused is dropped, so it
                        // cannot overwrite the paused state.
                        if (mDownloaderRequest.downloadInfo.DownloadStatus != Enums.CDDLStatus.CDDLStatusDownloadPaused) {
                            SdkLog.getLogger().log(Level.FINE, "AscDashOnDemandDownloader-Progress: Segment# " + String.valueOf(segmentSize) + " downloaded, out of " + downloadedSize + " segments in total");
                            // segmentSize fills FileSizeTotalBytes only while the total is still
                            // 0, and downloadedSize always replaces FileSizeDownloadedBytes.
                            if(getDownloadInfo().FileSizeTotalBytes == 0 && segmentSize != null) {
                                getDownloadInfo().FileSizeTotalBytes = segmentSize;
                            }
                            getDownloadInfo().FileSizeDownloadedBytes = downloadedSize;
                            updateDownloadProgress();
                        }
                    }
                }
            });
        }

        @Override
        public void onDownloadCompleted(final PersistentDashDownload dynamicDownload) {
            mDownloaderRequest.Handler.post(new Runnable() {
                @Override
                public void run() {
                    completeDownload(dynamicDownload);
                }
            });
        }

        @Override
        public void onDownloadError(DRMDownloadException ex)
        {
            // Unlike the other callbacks, errors are not posted to the Handler; they are raised on
            // whatever thread the agent calls from.
            raiseDownloadError(mDownloaderRequest.downloadInfo, ex);
        }
    };
}
