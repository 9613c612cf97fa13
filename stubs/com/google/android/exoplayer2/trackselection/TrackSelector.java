// Stand-in for ExoPlayer 2.5's trackselection.TrackSelector: chooses the tracks each renderer plays, and tells
// the player when its choice should be made again.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;

public abstract class TrackSelector {

    public interface InvalidationListener {

        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    /** One selection per renderer, null where a renderer plays nothing. */
    public abstract TrackSelection[] selectTracks(RendererCapabilities[] rendererCapabilities,
            TrackGroupArray trackGroups) throws ExoPlaybackException;

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }
}
