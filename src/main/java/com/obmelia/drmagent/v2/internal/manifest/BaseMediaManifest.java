package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.MediaManifest;
import com.obmelia.drmagent.v2.utils.VideoQualityLevelHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base implementation of the MediaManifest.
 */
public abstract class BaseMediaManifest implements MediaManifest {

    /**
     * Each list is built on first access and then cached. Every getter returns a new ArrayList, so
     * callers get a mutable list even when a create method returns a fixed-size or immutable one,
     * and changes to it never reach the cache.
     */
    private List<DRMContent.AudioTrack> audioTracks;
    private List<DRMContent.VideoQualityLevel> videoQualityLevels;
    private List<DRMContent.SubtitleTrack> subtitleTracks;

    @Override
    public final List<DRMContent.AudioTrack> getAudioTracks() {
        if (audioTracks == null) {
            audioTracks = createAudioTracks();
        }

        return new ArrayList<DRMContent.AudioTrack>(audioTracks);
    }

    @Override
    public final List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
        if (videoQualityLevels == null) {
            // Duplicate quality levels are removed once, before caching, so subclasses do not have
            // to remove them.
            videoQualityLevels = VideoQualityLevelHelper.removeDuplicatesIfExist(createVideoQualityLevels());
        }

        return new ArrayList<DRMContent.VideoQualityLevel>(videoQualityLevels);
    }

    @Override
    public final List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        if (subtitleTracks == null) {
            subtitleTracks = createSubtitleTracks();
        }

        return new ArrayList<DRMContent.SubtitleTrack>(subtitleTracks);
    }

    /**
     * Releasing does not clear the cached track lists.
     */
    public final void release() {
        onRelease();
    }

    /**
     * Creates tracks which can later be returned via {@link #getAudioTracks()}.
     *
     * @return The models describing content audio tracks
     */
    protected List<DRMContent.AudioTrack> createAudioTracks() {
        // By default there is a single audio track and a single quality level, and no subtitles.
        return Arrays.asList(DRMContent.SINGLE_AUDIO_TRACK);
    }

    /**
     * Creates tracks which can later be returned via {@link #getSubtitleTracks()}.
     *
     * @return The models describing content available subtitle tracks
     */
    protected List<DRMContent.SubtitleTrack> createSubtitleTracks() {
        return Collections.emptyList();
    }

    /**
     * Creates tracks which can later be returned via {@link #getVideoQualityLevels()}.
     *
     * @return The models describing content video quality levels
     */
    protected List<DRMContent.VideoQualityLevel> createVideoQualityLevels() {
        return Arrays.asList(DRMContent.SINGLE_VIDEO_QUALITY_LEVEL);
    }

    /**
     * Void implementation by default.
     * Optionally releases internal handler related resources.
     */
    protected void onRelease() {}
}
