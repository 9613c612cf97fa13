// Stand-in for ExoPlayer 2.5's source.dash.DashSegmentIndex: the segments of a multi-segment representation,
// numbered from getFirstSegmentNum().
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.dash.manifest.RangedUri;

public interface DashSegmentIndex {

    int getFirstSegmentNum();

    /** The number of segments, or -1 if unbounded (a live stream without a known period duration). */
    int getSegmentCount(long periodDurationUs);

    int getSegmentNum(long timeUs, long periodDurationUs);

    long getTimeUs(int segmentNum);

    long getDurationUs(int segmentNum, long periodDurationUs);

    RangedUri getSegmentUrl(int segmentNum);
}
