// Stand-in for ExoPlayer 2.5's source.MediaSource: the media a player plays. In the stand-in a source loads its
// manifest (prepareSource), then the start of the media of the tracks the player selected (loadSelectedMedia);
// both run on the player's loading thread.
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.List;

public interface MediaSource {

    void prepareSource() throws IOException;

    /** Valid after prepareSource. */
    Timeline getTimeline();

    /** The loaded manifest, or null for a source without one. Valid after prepareSource. */
    Object getManifest();

    /** Valid after prepareSource. */
    TrackGroupArray getTrackGroups();

    /**
     * Loads the first media of each given format that belongs to this source's track groups.
     */
    void loadSelectedMedia(List<Format> selectedFormats) throws IOException;

    /**
     * The whole sample of a track that is one sample (a sideloaded caption file), or null.
     */
    byte[] getSampleData(Format format);

    void releaseSource();
}
