// Stand-in for ExoPlayer 2.5's Timeline: here one window, with its duration and whether it is live.
package com.google.android.exoplayer2;

public final class Timeline {

    private final long durationUs;
    private final boolean isDynamic;

    public Timeline(long durationUs, boolean isDynamic) {
        this.durationUs = durationUs;
        this.isDynamic = isDynamic;
    }

    /** The duration in microseconds, or C.TIME_UNSET if not known. */
    public long getDurationUs() {
        return durationUs;
    }

    public boolean isDynamic() {
        return isDynamic;
    }
}
