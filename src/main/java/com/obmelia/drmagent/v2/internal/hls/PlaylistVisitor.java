/*
 * Declares the callbacks a visitor receives while a playlist is processed. These are setters for
 * version, target duration and index, hooks per playlist, segment, tag and URL line, two
 * transforms that return a playlist, and finish with a finished flag.
 */
package com.obmelia.drmagent.v2.internal.hls;

import com.obmelia.drmagent.v2.internal.manifest.MediaSegment;

import java.net.URL;

public interface PlaylistVisitor {

    HlsPlaylist2 adaptPlaylist(final HlsPlaylist2 playlist);

    void reset();

    void setVersion(final int version);

    void onPlaylist(final HlsPlaylist2 playlist);

    void onSegment(final MediaSegment segment);

    void onTag(final String line);

    void onUrl(final URL url, final int lineNumber);

    HlsPlaylist2 filterPlaylist(final HlsPlaylist2 playlist);

    void setTargetDuration(final int targetDuration);

    /** @return <code>true</code> when finished */
    boolean isFinished();

    void finish(final String url);

    void setIndex(final int index);
}
