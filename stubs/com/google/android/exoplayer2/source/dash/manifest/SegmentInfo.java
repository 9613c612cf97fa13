// Part of the ExoPlayer 2.5 stand-in (ExoPlayer's SegmentBase classes): an MPD's SegmentBase, SegmentList or
// SegmentTemplate, with the values inherited from the enclosing elements, and the segment index it gives.
package com.google.android.exoplayer2.source.dash.manifest;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.dash.DashSegmentIndex;

import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SegmentInfo {

    static final int KIND_BASE = 0;
    static final int KIND_LIST = 1;
    static final int KIND_TEMPLATE = 2;

    /**
     * Only "%0<width>d" is taken as a format tag, so "$Number%05$" stays literal text here, where
     * ExoPlayer's UrlTemplate adds the missing d and pads the number to five digits.
     */
    private static final Pattern IDENTIFIER = Pattern.compile("\\$(RepresentationID|Number|Bandwidth|Time)(%0(\\d+)d)?\\$");

    final int kind;
    final RangedUri initialization;
    final long timescale;
    final long presentationTimeOffset;
    /** SegmentBase: the index (sidx) range, or null. */
    final RangedUri indexRange;
    /** SegmentList / SegmentTemplate. */
    final int startNumber;
    final long duration;
    /** SegmentTimeline: start and duration of each segment (timescale units), or null. */
    final List<long[]> timeline;
    /** SegmentList: the media URL of each segment. */
    final List<RangedUri> mediaSegments;
    /** SegmentTemplate: the media and initialization URL templates. */
    final String mediaTemplate;
    final String initializationTemplate;

    SegmentInfo(int kind, RangedUri initialization, long timescale, long presentationTimeOffset, RangedUri indexRange,
            int startNumber, long duration, List<long[]> timeline, List<RangedUri> mediaSegments,
            String mediaTemplate, String initializationTemplate) {
        this.kind = kind;
        this.initialization = initialization;
        this.timescale = timescale;
        this.presentationTimeOffset = presentationTimeOffset;
        this.indexRange = indexRange;
        this.startNumber = startNumber;
        this.duration = duration;
        this.timeline = timeline;
        this.mediaSegments = mediaSegments;
        this.mediaTemplate = mediaTemplate;
        this.initializationTemplate = initializationTemplate;
    }

    RangedUri getInitialization(Format format) {
        if (kind == KIND_TEMPLATE && initializationTemplate != null) {
            return new RangedUri(fill(initializationTemplate, format.id, 0, format.bitrate, 0), 0, -1);
        }
        return initialization;
    }

    /** Fills in a SegmentTemplate's $...$ identifiers. */
    static String fill(String template, String representationId, int number, int bandwidth, long time) {
        Matcher m = IDENTIFIER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            long value;
            String replacement;
            switch (m.group(1)) {
                case "RepresentationID":
                    replacement = representationId;
                    m.appendReplacement(out, Matcher.quoteReplacement(replacement));
                    continue;
                case "Number":
                    value = number;
                    break;
                case "Bandwidth":
                    value = bandwidth;
                    break;
                default:
                    value = time;
                    break;
            }
            replacement = m.group(3) == null ? String.valueOf(value)
                    : String.format(Locale.US, "%0" + m.group(3) + "d", value);
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        // This also turns "$$" inside a filled-in value into "$" (a representation ID "a$$b" gives
        // "a$b"), where ExoPlayer's UrlTemplate unescapes "$$" only in the template's own text.
        return out.toString().replace("$$", "$");
    }

    /** The index of a SegmentList or SegmentTemplate for the given representation format. */
    DashSegmentIndex index(final Format format) {
        return new DashSegmentIndex() {
            @Override
            public int getFirstSegmentNum() {
                return startNumber;
            }

            @Override
            public int getSegmentCount(long periodDurationUs) {
                // For a SegmentList that also has a timeline, this counts the timeline's entries,
                // where ExoPlayer's SegmentList counts its media segments.
                if (timeline != null) {
                    return timeline.size();
                } else if (mediaSegments != null) {
                    return mediaSegments.size();
                } else if (periodDurationUs == C.TIME_UNSET || duration <= 0) {
                    return -1;
                }
                long segmentDurationUs = duration * 1000000L / timescale;
                return (int) ((periodDurationUs + segmentDurationUs - 1) / segmentDurationUs);
            }

            @Override
            public int getSegmentNum(long timeUs, long periodDurationUs) {
                int count = getSegmentCount(periodDurationUs);
                int num = startNumber;
                while ((count == -1 || num < startNumber + count - 1) && getTimeUs(num + 1) <= timeUs) {
                    num++;
                }
                return num;
            }

            @Override
            public long getTimeUs(int segmentNum) {
                int i = segmentNum - startNumber;
                long time = timeline != null ? timeline.get(i)[0] - presentationTimeOffset : (long) i * duration;
                return time * 1000000L / timescale;
            }

            @Override
            public long getDurationUs(int segmentNum, long periodDurationUs) {
                int i = segmentNum - startNumber;
                if (timeline != null) {
                    return timeline.get(i)[1] * 1000000L / timescale;
                }
                long durationUs = duration * 1000000L / timescale;
                int count = getSegmentCount(periodDurationUs);
                return count != -1 && i == count - 1 ? periodDurationUs - getTimeUs(segmentNum) : durationUs;
            }

            @Override
            public RangedUri getSegmentUrl(int segmentNum) {
                int i = segmentNum - startNumber;
                if (mediaSegments != null) {
                    return mediaSegments.get(i);
                }
                long time = timeline != null ? timeline.get(i)[0] : (long) i * duration;
                return new RangedUri(fill(mediaTemplate, format.id, segmentNum, format.bitrate, time), 0, -1);
            }
        };
    }
}
