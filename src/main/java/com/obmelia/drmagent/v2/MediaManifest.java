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

    long getDuration();

    List<DRMContent.VideoQualityLevel> getVideoQualityLevels();

    List<DRMContent.AudioTrack> getAudioTracks();

    List<DRMContent.SubtitleTrack> getSubtitleTracks();
}
