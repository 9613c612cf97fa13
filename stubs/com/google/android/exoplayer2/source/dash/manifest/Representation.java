// Stand-in for ExoPlayer 2.5's source.dash.manifest.Representation: an MPD Representation (format, base URL and
// where its initialization data, index and segments are).
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.DashSegmentIndex;

public final class Representation {

    public final Format format;
    /** The resolved base URL of the representation. */
    public final String baseUrl;
    private final SegmentInfo segmentInfo;

    Representation(Format format, String baseUrl, SegmentInfo segmentInfo) {
        this.format = format;
        this.baseUrl = baseUrl;
        this.segmentInfo = segmentInfo;
    }

    /** Where the initialization data is, or null if there is none. */
    public RangedUri getInitializationUri() {
        return segmentInfo == null ? null : segmentInfo.getInitialization(format);
    }

    /** A single-segment representation's index (sidx) range, or null. */
    public RangedUri getIndexUri() {
        return segmentInfo != null && segmentInfo.kind == SegmentInfo.KIND_BASE ? segmentInfo.indexRange : null;
    }

    /**
     * The segment index of a multi-segment representation; null for a single segment, whose index
     * must be read from the media (getIndexUri).
     */
    public DashSegmentIndex getIndex() {
        return segmentInfo == null || segmentInfo.kind == SegmentInfo.KIND_BASE ? null : segmentInfo.index(format);
    }
}
