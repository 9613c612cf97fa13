package com.obmelia.drmagent.v2.subtitles;

import com.obmelia.drmagent.v2.DRMContent;

import java.io.InputStream;
import java.util.List;

/**
 * Subtitle tracks that the application hands to a content beside its own.
 */
public interface SideloadedSubtitleManager {

    boolean hasSideloadedSubtitleTracks();

    void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, List<Subtitle> subtitles);

    /** Parses the stream in the track's format; offset (ms) shifts every subtitle. */
    void addSubtitles(DRMContent.SubtitleTrack subtitleTrack, InputStream subtitleStream, long offset);

    void clearSubtitles(DRMContent.SubtitleTrack subtitleTrack);
}
