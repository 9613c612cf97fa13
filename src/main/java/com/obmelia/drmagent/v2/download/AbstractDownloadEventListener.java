/*
 * Implements all five download callbacks with empty bodies. A subclass therefore overrides only
 * the events it cares about and can still be passed wherever a DownloadEventListener is expected.
 */
package com.obmelia.drmagent.v2.download;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;

/**
 * A download listener that ignores every event it does not override.
 */
public abstract class AbstractDownloadEventListener implements DownloadManager.DownloadEventListener {

    @Override
    public void started(DRMContent drmContent, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded) {
    }

    @Override
    public void segmentDownloaded(DRMContent drmContent, int segmentIndex, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded) {
    }

    /**
     * Does nothing, so download errors go unreported unless a subclass overrides this method.
     */
    @Override
    public void error(DRMContent drmContent, DRMError drmError) {
    }

    @Override
    public void complete(DRMContent drmContent, int numberOfSegments, int numberOfSeconds) {
    }

    @Override
    public void stopped(DRMContent drmContent, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded) {
    }
}
