package com.obmelia.drmagent.v2;

import java.util.List;

/**
 * The parsed manifest of a content: its tracks and timing.
 */
public interface MediaManifest {

    /** Told when a live manifest was fetched again. */
    interface MediaManifestUpdateListener {
        void manifestUpdated(MediaManifest manifest);
    }

    boolean isLive();

    /** Milliseconds. */
    long getDuration();

    /** Milliseconds of a live content that can be seeked back, 0 for on-demand content. */
    long getDVRWindowSize();

    /** Milliseconds at which the content starts. */
    long getStartTimestamp();

    /** Units a second of the manifest's own times. */
    int getTimeScale();

    List<DRMContent.VideoQualityLevel> getVideoQualityLevels();

    List<DRMContent.AudioTrack> getAudioTracks();

    List<DRMContent.SubtitleTrack> getSubtitleTracks();
}
