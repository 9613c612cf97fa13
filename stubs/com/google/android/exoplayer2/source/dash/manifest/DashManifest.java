// Stand-in for ExoPlayer 2.5's source.dash.manifest.DashManifest: a parsed MPD (timing attributes and periods).
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;

import com.google.android.exoplayer2.C;

import java.util.Collections;
import java.util.List;

public class DashManifest {

    public final long availabilityStartTime;
    /** The presentation duration in ms, or C.TIME_UNSET. */
    public final long duration;
    public final long minBufferTime;
    public final boolean dynamic;
    public final long minUpdatePeriod;
    public final long timeShiftBufferDepth;
    public final long suggestedPresentationDelay;
    public final UtcTimingElement utcTiming;
    public final Uri location;
    private final List<Period> periods;

    public DashManifest(long availabilityStartTime, long duration, long minBufferTime, boolean dynamic,
            long minUpdatePeriod, long timeShiftBufferDepth, long suggestedPresentationDelay,
            UtcTimingElement utcTiming, Uri location, List<Period> periods) {
        this.availabilityStartTime = availabilityStartTime;
        this.duration = duration;
        this.minBufferTime = minBufferTime;
        this.dynamic = dynamic;
        this.minUpdatePeriod = minUpdatePeriod;
        this.timeShiftBufferDepth = timeShiftBufferDepth;
        this.suggestedPresentationDelay = suggestedPresentationDelay;
        this.utcTiming = utcTiming;
        this.location = location;
        this.periods = periods == null ? Collections.<Period>emptyList() : periods;
    }

    public final int getPeriodCount() {
        return periods.size();
    }

    public final Period getPeriod(int index) {
        return periods.get(index);
    }

    /** Up to the next period's start (the presentation's end for the last one); C.TIME_UNSET if unknown. */
    public final long getPeriodDurationMs(int index) {
        if (index == periods.size() - 1) {
            return duration == C.TIME_UNSET ? C.TIME_UNSET : duration - periods.get(index).startMs;
        }
        return periods.get(index + 1).startMs - periods.get(index).startMs;
    }

    public final long getPeriodDurationUs(int index) {
        long durationMs = getPeriodDurationMs(index);
        return durationMs == C.TIME_UNSET ? C.TIME_UNSET : durationMs * 1000;
    }
}
