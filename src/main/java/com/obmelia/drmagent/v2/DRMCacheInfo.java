/*
 * Holds a fixed snapshot of one content's cache entry: where it lives, how complete it is, which
 * tracks and how much time it covers, and its recorded size in bytes. Every value is set once in
 * the constructor and read back through getters. The one exception is getCachedDataSize, which can
 * ask the optional callback to measure the entry again. The callback is given cacheName, which is
 * kept only for that purpose and has no getter of its own.
 */
package com.obmelia.drmagent.v2;

import java.net.URI;
import java.util.List;

/**
 * What the download cache holds of one content.
 */
public class DRMCacheInfo {

    /** Measures the bytes a cache entry takes on disk. */
    public interface CalculateCachedSizeCallback {
        /**
         * Receives the cacheName passed to the DRMCacheInfo constructor, so it can find the
         * matching entry on disk.
         */
        long calculate(String cacheName);
    }

    private final URI rootUri;
    /**
     * Read only by getCachedDataSize, which hands it to the callback.
     */
    private final String cacheName;
    private final DRMCacheState drmCacheState;
    private final DRMContent.VideoQualityLevel cachedVideoQualityLevel;
    private final List<DRMContent.AudioTrack> cachedAudioTracks;
    private final List<DRMContent.SubtitleTrack> cachedSubtitleTracks;
    private final long totalDuration;
    private final long cachedDuration;
    /**
     * The size recorded when this object was built; it is returned whenever no new measurement is
     * made.
     */
    private final long cachedBytes;
    private final long startTime;
    /**
     * May be null. In that case getCachedDataSize always falls back to cachedBytes.
     */
    private final CalculateCachedSizeCallback callback;

    public DRMCacheInfo(URI rootUri, String cacheName, DRMCacheState drmCacheState,
                        DRMContent.VideoQualityLevel cachedVideoQualityLevel,
                        List<DRMContent.AudioTrack> cachedAudioTracks,
                        List<DRMContent.SubtitleTrack> cachedSubtitleTracks,
                        long totalDuration, long cachedDuration, long cachedBytes, long startTime,
                        CalculateCachedSizeCallback callback) {
        this.rootUri = rootUri;
        this.cacheName = cacheName;
        this.drmCacheState = drmCacheState;
        this.cachedVideoQualityLevel = cachedVideoQualityLevel;
        this.cachedAudioTracks = cachedAudioTracks;
        this.cachedSubtitleTracks = cachedSubtitleTracks;
        this.totalDuration = totalDuration;
        this.cachedDuration = cachedDuration;
        this.cachedBytes = cachedBytes;
        this.startTime = startTime;
        this.callback = callback;
    }

    public URI getRootURI() {
        return rootUri;
    }

    public DRMCacheState getDRMCacheState() {
        return drmCacheState;
    }

    public DRMContent.VideoQualityLevel getCachedVideoQualityLevel() {
        return cachedVideoQualityLevel;
    }

    public List<DRMContent.AudioTrack> getCachedAudioTracks() {
        return cachedAudioTracks;
    }

    public List<DRMContent.SubtitleTrack> getCachedSubtitleTracks() {
        return cachedSubtitleTracks;
    }

    public long getTotalDuration() {
        return totalDuration;
    }

    public long getCachedDuration() {
        return cachedDuration;
    }

    public long getStartTime() {
        return startTime;
    }

    /** The size recorded with the cache, or measured on disk again when recalculate is true. */
    public long getCachedDataSize(boolean recalculate) {
        // Both conditions must hold for a new measurement. For example, recalculate=true with a
        // null callback returns cachedBytes, and recalculate=false never calls the callback even
        // when one is set.
        return recalculate && callback != null ? callback.calculate(cacheName) : cachedBytes;
    }
}
