/*
 * Downloads streamed, possibly DRM-protected content into the DRM agent's cache so it can be
 * played back later, working from the downloader request held by the base class. run looks up the
 * content through a lazily created agent and picks a bitrate cap. The cap comes from a partly
 * cached download, else from the request, else Integer.MAX_VALUE. run then chooses a matching
 * video quality level and starts a download-and-play session whose events go to
 * ManifestDownloadEventListener. Pausing cancels the running session, and deleting also removes
 * rights and cached data. The paused flag is shared with the listener so that callbacks arriving
 * after a pause are dropped.
 */
package com.sollaza.sdk.lib.isdownload;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.download.BaseDownloaderRequest;
import com.cd.sdk.lib.models.download.DownloaderDeleteRequest;
import com.cd.sdk.lib.models.download.DownloaderPauseRequest;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMError;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.base.DownloaderBase;
import sdk.contentdirect.common.models.DownloaderRequest;

public class ISManifestDownloader extends DownloaderBase {

    /**
     * Kept only to create the agent on first use in getCDDRMAgent.
     */
    private ICDDrmAgentInitDependencyContainer dependencyContainer;
    private final String logTag = "StreamKitAPI: " + ISManifestDownloader.class.getSimpleName();
    /**
     * Agent and content are created on first request and then reused for the life of this
     * downloader; while a lookup fails they stay null, so the next call tries again.
     */
    private CDDrmAgent cdDrmAgent;
    private DRMContent drmContent;
    private DRMAgent drmAgent;

    //If a multi-threaded pause operation occurs then we want to stop the download eventually but ignore all listeners calls in the meantime.
    // This condition is dealt with by setting this variable to true.
    boolean paused = false;

    /**
     * The listener reads paused directly, both on its callback thread and again inside each posted
     * runnable.
     */
    private void setPaused(boolean paused) {
        this.paused = paused;
        SdkLog.getLogger().log(Level.INFO, "Setting isPaused: " + paused);
    }

    @Override
    protected String getLOG_TAG() {
        return logTag;
    }

    /**
     * The request goes to the base class, which exposes it as mDownloaderRequest and its download
     * info.
     */
    public ISManifestDownloader(DownloaderRequest queue, ICDDrmAgentInitDependencyContainer dependencyContainer) {
        super(queue);
        this.dependencyContainer = dependencyContainer;
    }

    // Lets the event listener post completion through the inherited onPostExecute.
    void postDownloadComplete() {
        // The cast fixes which onPostExecute overload receives the null.
        onPostExecute((BaseDownloaderRequest) null);
    }

    protected CDDrmAgent getCDDRMAgent() {
        // Failures from getInstance are logged and swallowed, so this can return null, and a later
        // call retries the creation.
        try {
            if (cdDrmAgent == null) {
                SdkLog.getLogger().log(Level.WARNING, "Initializing DRMMediaSource");
                cdDrmAgent = CDDrmAgent.getInstance(dependencyContainer);
            }
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Error initializing agent: ", ex);
        }
        return cdDrmAgent;
    }

    protected DRMAgent getDRMAgent() {
        if (drmAgent == null) {
            // Goes through getCDDRMAgent, so asking for the agent also creates it when needed.
            drmAgent = getCDDRMAgent().getDRMAgent();
        }
        return drmAgent;
    }

    protected DRMContent getDRMContent() {
        if (drmContent == null) {
            try {
                SdkLog.getLogger().log(Level.INFO, "Retrieving content based on content contentUrl.");
                // The content is identified by the request's URL, its format type and whether it
                // is protected.
                drmContent = getCDDRMAgent().getDRMContent(mDownloaderRequest.downloadInfo.ContentURL, mDownloaderRequest.downloadInfo.checkAndGetContentFormatType(), mDownloaderRequest.downloadInfo.IsContentProtected);
            } catch (Exception ex) {
                SdkLog.getLogger().log(Level.SEVERE, "getDRMContent error: ", ex);
                // The cause is wrapped as a generic DownloadException, and drmContent stays null,
                // so run skips starting a download.
                DRMDownloadException el = new DRMDownloadException("Unknown exception occurred during file download.", Enums.CDDRMDownloadExceptionType.DownloadException);
                el.originalException = ex;
                // Do not raise the error again if the download has already errored.
                if (!downInfo.DownloadStatus.equals(Enums.CDDLStatus.CDDLStatusDownloadErrored))
                    raiseDownloadError(downInfo, el);
            }
        }
        return drmContent;
    }

    @Override
    public synchronized void run() {
        try {
            // Running again after a pause clears the flag, so the listener handles events again.
            if (paused) {
                SdkLog.getLogger().log(Level.FINE, "Downlaod is called again while paused. Reseting flag");
                setPaused(false);
            }
            SdkLog.getLogger().log(Level.INFO, "Setting up download and play");
            SdkLog.getLogger().log(Level.INFO, "ManifestDownloadMaxBitRate: " + (getDownloadInfo().manifestDownloadMaxBitRate == null ? "null" : getDownloadInfo().manifestDownloadMaxBitRate.toString()));

            DRMContent drmContent = getDRMContent();

            if (null != drmContent) {
                DRMCacheInfo cacheInfo = drmContent.getDRMCacheInfo();

                // With no cache info the state is null, which is not PARTIAL, so the request's cap
                // is used.
                DRMCacheState cacheState = cacheInfo != null ? cacheInfo.getDRMCacheState() : null;

                Integer cachedBitrate = null;

                //if there is an existing download, then set the max bit rate.
                if (cacheState == DRMCacheState.PARTIAL) {
                    // A partly cached download resumes at the bitrate of its cached quality level,
                    // which overrides the request's maximum.
                    cachedBitrate = cacheInfo.getCachedVideoQualityLevel().mBitRate;
                }

                Integer currentVideoBitrate = cachedBitrate != null ? cachedBitrate : getDownloadInfo().manifestDownloadMaxBitRate;

                if (currentVideoBitrate == null) {
                    SdkLog.getLogger().log(Level.INFO, "ManifestDownloadMaxBitRate is null so setting it to max int: " + Integer.MAX_VALUE);
                    currentVideoBitrate = Integer.MAX_VALUE;
                }

                StringBuilder sb = new StringBuilder();
                sb.append("Setting up download for max bit rate of: ");
                sb.append(currentVideoBitrate.toString());

                SdkLog.getLogger().log(Level.INFO, sb.toString());

                // getDRMContent returns the same cached instance as the local drmContent.
                setupDownloadAndPlay(getDRMContent(), getDRMAgent(), getDownloadInfo().LocalVideoFilePath, currentVideoBitrate);
            }
        } catch (DRMAgentException dae) {
            // Agent errors and other exceptions are both reported as DownloadException errors with
            // the cause attached; INVALID_STATE only adds a log line.
            SdkLog.getLogger().log(Level.SEVERE, "ISManifestDownload DRMAgent error: ", dae);
            if (dae.getDRMError() == DRMError.INVALID_STATE) {
                SdkLog.getLogger().log(Level.INFO, "Drm invalid state. Not protected.");

            }

            DRMDownloadException el = new DRMDownloadException("DRMAgentException occurred during file download.", Enums.CDDRMDownloadExceptionType.DownloadException);
            el.originalException = dae;
            raiseDownloadError(downInfo, el);
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "ISManifestDownload Unknown error: ", ex);
            DRMDownloadException el = new DRMDownloadException("Unknown exception occurred during file download.", Enums.CDDRMDownloadExceptionType.DownloadException);
            el.originalException = ex;
            raiseDownloadError(downInfo, el);
        }
    }

    @Override
    public void pauseDownload(DownloaderPauseRequest request) {
        // The flag is set before cancelling so that listener callbacks set off by the cancel are
        // ignored.
        setPaused(true);
        SdkLog.getLogger().log(Level.FINEST, "Setting paused flag to true");
        startPauseDownload();

        // A silent pause cancels the session without raising the pause-complete and post-execute
        // callbacks.
        if (!request.isSilent()) {
            pauseDownloadComplete();
            onPostExecute(request);
        }
    }

    /**
     * Runs before a fresh start; any failure is logged and swallowed so the download still
     * proceeds.
     */
    protected void safeDeleteDownload() {
        try {
            startPauseDownload();
            deleteFile();
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Error while doing safe delete (exception is ignored): ", ex);
        }
    }

    @Override
    public synchronized void deleteDownload(DownloaderDeleteRequest request) {
        // An errored download has no running session, so the cancel is skipped; the files are
        // deleted in both cases.
        if (!mDownloaderRequest.downloadInfo.DownloadStatus.equals(Enums.CDDLStatus.CDDLStatusDownloadErrored)) {
            setPaused(true);
            startPauseDownload();
        }
        deleteFile();

        // After the files are removed, the status becomes deleted and the request drops its
        // downloader reference.
        mDownloaderRequest.downloadInfo.DownloadStatus = Enums.CDDLStatus.CDDLStatusDownloadDeleted;
        SdkLog.getLogger().log(Level.INFO, "Starting delete download process for currently downloading file...");
        mDownloaderRequest.Downloader = null;

        if (!request.isSilent()) {
            onPostExecute(request);
        }
    }


    /**
     * Returns true when nothing is cached, the result of clearCachedData otherwise, and false if
     * any step throws. Rights are deleted before the cached data is cleared.
     */
    protected synchronized boolean deleteFile() {
        boolean result = false;

        try {
            if (getDRMContent() != null && getDRMContent().hasCachedData()) {
                getDRMContent().deleteRights();
                result = getDRMContent().clearCachedData();
            } else {
                result = true;
            }

        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Exception while deleting file: ", e);
        }

        return result;
    }


    protected synchronized void startPauseDownload() {
        SdkLog.getLogger().log(Level.FINE, "Going to try to start pause of download");

        UUID downloadId = getDRMContent().getDownloadAndPlayIdentifier();

        // A cancel is sent only when a download-and-play identifier exists and the content is
        // DOWNLOADING; any other state just logs a warning.
        if (downloadId != null && getDRMContent().getDRMContentState() == DRMContentState.DOWNLOADING) {
            try {
                SdkLog.getLogger().log(Level.FINE, "Pausing download by cancel");
                getDRMAgent().getDownloadManager().cancelDownload(downloadId);
            } catch (NullPointerException ne) {
                SdkLog.getLogger().log(Level.SEVERE, "Did not find a downloadAndPlay with the UUID: " + downloadId);
            } catch (Exception ex) {
                SdkLog.getLogger().log(Level.SEVERE, "Error when trying to cancel downloadAndPlay UUID: " + downloadId);
            }
        } else {
            // Do nothing if not in downloading state
            SdkLog.getLogger().log(Level.WARNING, "Trying to pause a non downloading product");
        }
    }


    private void setupDownloadAndPlay(final DRMContent drmContent, DRMAgent drmAgent, String contentCachePath, int currentVideoBitrate) {
        SdkLog.getLogger().log(Level.INFO, "Saving file to: " + contentCachePath);
        // With a null or empty path, the agent keeps its existing content cache path.
        // Once started, LocalVideoFilePath holds the content URL (played from the cache), not a folder.
        if (null != contentCachePath && new java.io.File(contentCachePath).isAbsolute()) {
            // A relative path is ignored as well, so only absolute paths change the agent's cache
            // location.
            getDRMAgent().getDRMAgentConfiguration().setContentCachePath(contentCachePath);
        }

        DRMContent.DownloadAndPlayRequest dnpRequest = new DRMContent.DownloadAndPlayRequest();

        List<DRMContent.VideoQualityLevel> currentVideoQualityLevel = drmContent.getVideoQualityLevels();

        SdkLog.getLogger().log(Level.FINE, "max video bitrate value in setupDownloadaAndPlay: " + currentVideoBitrate);
        // Null when the content lists no levels or none has a positive bitrate; mVideoQualityLevel
        // is then left unset on the request.
        DRMContent.VideoQualityLevel selectedVideoQuality = selectVideoQualityLevel(currentVideoBitrate, currentVideoQualityLevel);

        if (selectedVideoQuality != null) {
            SdkLog.getLogger().log(Level.FINE, "selected Quality Level for video is :" + (selectedVideoQuality == null ? "null" : selectedVideoQuality.toString()));
        }

        // Remove unknown audio tracks
        dnpRequest.mAudioTracks = filterKnownAudioTracks(drmContent);
        dnpRequest.mSubtitleTracks =  drmContent.getSubtitleTracks();

        if (selectedVideoQuality != null)
            dnpRequest.mVideoQualityLevel = selectedVideoQuality;

        // Nothing downloaded yet: clear any leftover data before starting.
        if (getDownloadInfo().PlaybackSecondsAvailable == 0 && getDownloadInfo().FileSizeDownloadedBytes == 0) {
            // Cancels any session and clears cached rights and data before the new download
            // starts.
            safeDeleteDownload();
        }

        // Download-and-play is enabled with the chosen tracks and level before the listener is
        // attached and the download is queued.
        UUID dnpUuid = drmContent.enableDownloadAndPlay(dnpRequest);

        SdkLog.getLogger().log(Level.INFO, "DownloadId = " + dnpUuid);

        drmContent.setDownloadEventListener(new ManifestDownloadEventListener(this));
        SdkLog.getLogger().log(Level.INFO, "Starting download");
        // The download manager's identifier for this download is stored as the request's
        // ExternalId.
        UUID uuid = getDRMAgent().getDownloadManager().download(getDRMContent());
        getDownloadInfo().ExternalId = uuid.toString();
        SdkLog.getLogger().log(Level.INFO, "Download UUID: " + uuid.toString());

    }

    // Filters out unknown audio codecs from download and play
    private static List<DRMContent.AudioTrack> filterKnownAudioTracks(DRMContent drmContent) {
        SdkLog.getLogger().log(Level.FINE, "Filtering unknown audio tracks");
        List<DRMContent.AudioTrack> options = new ArrayList<DRMContent.AudioTrack>();
        // The list can end up empty when every track has an UNKNOWN codec.
        for (int i = 0; i < drmContent.getAudioTracks().size(); i++) {
            DRMContent.AudioTrack t = drmContent.getAudioTracks().get(i);
            if (t.mAudioCodec != DRMContent.AudioCodec.UNKNOWN) {
                options.add(t);
            } else {
                SdkLog.getLogger().log(Level.FINE, "Found unknown audio codec in track: " + t.mName + "|" + t.mLanguage);
            }
        }
        return options;
    }

    /**
     * Returns the highest positive bitrate at or below the cap, else the lowest positive bitrate,
     * else null. With levels 800k, 1.5M and 3M, a 2M cap gives 1.5M and a 500k cap gives 800k. A
     * cap of 0 or less ends the first loop at once, so the lowest level is chosen. Because both
     * comparisons use <=, a later level with an equal bitrate replaces an earlier one.
     */
    private DRMContent.VideoQualityLevel selectVideoQualityLevel(int currentCachedVideoBitrate, List<DRMContent.VideoQualityLevel> videoQualityLevels) {

        DRMContent.VideoQualityLevel videoQualityLevel = null;

        SdkLog.getLogger().log(Level.FINE, "Finding video quality level to download");

        if (null != videoQualityLevels && videoQualityLevels.size() > 0) {
            DRMContent.VideoQualityLevel bestQualityLevel = null;

            // Find the highest quality level that fits the constraint
            for (DRMContent.VideoQualityLevel vql : videoQualityLevels) {
                if (currentCachedVideoBitrate <= 0) {
                    SdkLog.getLogger().log(Level.FINE, "Max bit rate less than 0");
                    break;
                }
                if (vql.mBitRate > 0 && vql.mBitRate <= currentCachedVideoBitrate) {
                    if (bestQualityLevel == null || bestQualityLevel.mBitRate <= vql.mBitRate)
                        bestQualityLevel = vql;
                }
            }
            // Select lowest quality
            if (bestQualityLevel == null) {
                SdkLog.getLogger().log(Level.FINE, "Video quality not found. Getting lowest level");
                for (DRMContent.VideoQualityLevel vql : videoQualityLevels) {
                    if (vql.mBitRate > 0
                            && (bestQualityLevel == null || vql.mBitRate <= bestQualityLevel.mBitRate)) {
                        bestQualityLevel = vql;
                    }
                }
            }
            videoQualityLevel = bestQualityLevel;
        }
        return videoQualityLevel;
    }
}
