// Stand-in for ExoPlayer 2.5's ExoPlayer: a Player that plays a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {

    interface EventListener extends Player.EventListener {
    }

    /**
     * @param resetPosition whether to start from the default position instead of the current one.
     * @param resetState whether to forget the current source's timeline and tracks at once.
     */
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
