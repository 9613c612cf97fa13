// Stand-in for ExoPlayer 2.5's Timeline: here one window, with its duration (unknown for a live stream).
package com.google.android.exoplayer2;

public final class Timeline {

    private final long durationUs;

    public Timeline(long durationUs) {
        this.durationUs = durationUs;
    }

    /** The duration in microseconds, or C.TIME_UNSET if not known. */
    public long getDurationUs() {
        return durationUs;
    }
}
