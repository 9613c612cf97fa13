package com.obmelia.drmagent.v2.download;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;

import java.util.UUID;

/**
 * Downloads contents set up for download-and-play into the agent's cache.
 */
public interface DownloadManager {

    /** Told of a download's progress; counts are segments, times are seconds. */
    interface DownloadEventListener {
        void started(DRMContent drmContent, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded);

        void segmentDownloaded(DRMContent drmContent, int segmentIndex, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded);

        void error(DRMContent drmContent, DRMError drmError);

        void complete(DRMContent drmContent, int numberOfSegments, int numberOfSeconds);

        void stopped(DRMContent drmContent, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded);
    }

    /** Starts the content's download and returns its id. */
    UUID download(DRMContent drmContent);

    void cancelDownload(UUID downloadId);
}
