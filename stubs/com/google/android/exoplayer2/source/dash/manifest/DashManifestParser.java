// Stand-in for ExoPlayer 2.5's source.dash.manifest.DashManifestParser: parses an MPD into a DashManifest
// (periods, adaptation sets, representations with their formats, DRM data and segment information).
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DashManifestParser implements ParsingLoadable.Parser<DashManifest> {

    private static final Pattern XS_DURATION = Pattern.compile(
            "^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    @Override
    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, null);
            int event = xpp.next();
            while (event != XmlPullParser.START_TAG && event != XmlPullParser.END_DOCUMENT) {
                event = xpp.next();
            }
            if (event != XmlPullParser.START_TAG || !"MPD".equals(xpp.getName())) {
                // A missing MPD element and wrapped XmlPullParserExceptions surface as plain
                // IOException in this stub, while ExoPlayer throws its ParserException, an
                // IOException subclass, so callers that catch ParserException see neither failure.
                throw new IOException("inputStream does not contain a valid media presentation description");
            }
            return parseMediaPresentationDescription(xpp, uri.toString());
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    protected DashManifest parseMediaPresentationDescription(XmlPullParser xpp, String baseUrl)
            throws XmlPullParserException, IOException {
        long availabilityStartTime = parseDateTime(xpp.getAttributeValue(null, "availabilityStartTime"), C.TIME_UNSET);
        long duration = parseDuration(xpp.getAttributeValue(null, "mediaPresentationDuration"), C.TIME_UNSET);
        long minBufferTime = parseDuration(xpp.getAttributeValue(null, "minBufferTime"), C.TIME_UNSET);
        boolean dynamic = "dynamic".equals(xpp.getAttributeValue(null, "type"));
        long minUpdatePeriod = parseDuration(xpp.getAttributeValue(null, "minimumUpdatePeriod"), C.TIME_UNSET);
        long timeShiftBufferDepth = parseDuration(xpp.getAttributeValue(null, "timeShiftBufferDepth"), C.TIME_UNSET);
        long suggestedPresentationDelay = parseDuration(xpp.getAttributeValue(null, "suggestedPresentationDelay"),
                C.TIME_UNSET);
        UtcTimingElement utcTiming = null;
        Uri location = null;
        List<Period> periods = new ArrayList<>();
        long nextPeriodStartMs = dynamic ? C.TIME_UNSET : 0;
        do {
            xpp.next();
            if (isStart(xpp, "BaseURL")) {
                // Each BaseURL in this stub, here and in Period and AdaptationSet, resolves
                // against the URL built so far, so several BaseURLs chain one onto another;
                // ExoPlayer uses only the first BaseURL of an element and ignores the rest.
                baseUrl = RangedUri.resolve(baseUrl, xpp.nextText().trim());
            } else if (isStart(xpp, "UTCTiming")) {
                utcTiming = new UtcTimingElement(xpp.getAttributeValue(null, "schemeIdUri"), xpp.getAttributeValue(null, "value"));
            } else if (isStart(xpp, "Location")) {
                location = Uri.parse(xpp.nextText());
            } else if (isStart(xpp, "Period")) {
                long startMs = parseDuration(xpp.getAttributeValue(null, "start"), nextPeriodStartMs);
                long periodDurationMs = parseDuration(xpp.getAttributeValue(null, "duration"), C.TIME_UNSET);
                periods.add(parsePeriod(xpp, baseUrl, startMs, periodDurationMs));
                nextPeriodStartMs = startMs == C.TIME_UNSET || periodDurationMs == C.TIME_UNSET ? C.TIME_UNSET
                        : startMs + periodDurationMs;
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skip(xpp);
            }
        } while (!isEnd(xpp, "MPD"));
        if (duration == C.TIME_UNSET && !dynamic && nextPeriodStartMs != C.TIME_UNSET) {
            duration = nextPeriodStartMs;
        }
        return buildMediaPresentationDescription(availabilityStartTime, duration, minBufferTime, dynamic,
                minUpdatePeriod, timeShiftBufferDepth, suggestedPresentationDelay, utcTiming, location, periods);
    }

    protected DashManifest buildMediaPresentationDescription(long availabilityStartTime, long durationMs,
            long minBufferTimeMs, boolean dynamic, long minUpdateTimeMs, long timeShiftBufferDepthMs,
            long suggestedPresentationDelayMs, UtcTimingElement utcTiming, Uri location, List<Period> periods) {
        return new DashManifest(availabilityStartTime, durationMs, minBufferTimeMs, dynamic, minUpdateTimeMs,
                timeShiftBufferDepthMs, suggestedPresentationDelayMs, utcTiming, location, periods);
    }

    private Period parsePeriod(XmlPullParser xpp, String baseUrl, long startMs, long durationMs)
            throws XmlPullParserException, IOException {
        String id = xpp.getAttributeValue(null, "id");
        SegmentInfo segmentInfo = null;
        List<AdaptationSet> adaptationSets = new ArrayList<>();
        do {
            xpp.next();
            if (isStart(xpp, "BaseURL")) {
                baseUrl = RangedUri.resolve(baseUrl, xpp.nextText().trim());
            } else if (isStart(xpp, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(xpp, baseUrl, segmentInfo, adaptationSets.size()));
            } else if (isSegmentElement(xpp)) {
                segmentInfo = parseSegmentInfo(xpp, segmentInfo);
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skip(xpp);
            }
        } while (!isEnd(xpp, "Period"));
        return new Period(id, startMs == C.TIME_UNSET ? 0 : startMs, adaptationSets);
    }

    private AdaptationSet parseAdaptationSet(XmlPullParser xpp, String baseUrl, SegmentInfo segmentInfo, int index)
            throws XmlPullParserException, IOException {
        int id = parseInt(xpp.getAttributeValue(null, "id"), index);
        String contentType = xpp.getAttributeValue(null, "contentType");
        String mimeType = xpp.getAttributeValue(null, "mimeType");
        String codecs = xpp.getAttributeValue(null, "codecs");
        String language = xpp.getAttributeValue(null, "lang");
        int width = parseInt(xpp.getAttributeValue(null, "width"), Format.NO_VALUE);
        int height = parseInt(xpp.getAttributeValue(null, "height"), Format.NO_VALUE);
        int sampleRate = parseInt(xpp.getAttributeValue(null, "audioSamplingRate"), Format.NO_VALUE);
        int channelCount = Format.NO_VALUE;
        int selectionFlags = 0;
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        List<String[]> representationAttributes = new ArrayList<>();
        List<Object[]> representationChildren = new ArrayList<>();
        do {
            xpp.next();
            if (isStart(xpp, "BaseURL")) {
                baseUrl = RangedUri.resolve(baseUrl, xpp.nextText().trim());
            } else if (isStart(xpp, "ContentProtection")) {
                DrmInitData.SchemeData schemeData = parseContentProtection(xpp);
                if (schemeData != null) {
                    schemeDatas.add(schemeData);
                }
            } else if (isStart(xpp, "Role")) {
                String value = xpp.getAttributeValue(null, "value");
                if ("main".equals(value)) {
                    selectionFlags |= C.SELECTION_FLAG_DEFAULT;
                } else if ("forced-subtitle".equals(value) || "forced_subtitle".equals(value)) {
                    selectionFlags |= C.SELECTION_FLAG_FORCED;
                }
                skip(xpp);
            } else if (isStart(xpp, "AudioChannelConfiguration")) {
                channelCount = parseInt(xpp.getAttributeValue(null, "value"), Format.NO_VALUE);
                skip(xpp);
            } else if (isSegmentElement(xpp)) {
                segmentInfo = parseSegmentInfo(xpp, segmentInfo);
            } else if (isStart(xpp, "Representation")) {
                // Parsed once the whole adaptation set (its segment information may follow) is read.
                representationAttributes.add(new String[] {xpp.getAttributeValue(null, "id"),
                        xpp.getAttributeValue(null, "bandwidth"), xpp.getAttributeValue(null, "mimeType"),
                        xpp.getAttributeValue(null, "codecs"), xpp.getAttributeValue(null, "width"),
                        xpp.getAttributeValue(null, "height"), xpp.getAttributeValue(null, "audioSamplingRate"),
                        xpp.getAttributeValue(null, "lang")});
                representationChildren.add(parseRepresentationChildren(xpp));
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skip(xpp);
            }
        } while (!isEnd(xpp, "AdaptationSet"));

        List<Representation> representations = new ArrayList<>();
        int type = trackType(contentType, mimeType, codecs);
        for (int i = 0; i < representationAttributes.size(); i++) {
            String[] a = representationAttributes.get(i);
            Object[] children = representationChildren.get(i);
            List<DrmInitData.SchemeData> allSchemeDatas = new ArrayList<>(schemeDatas);
            @SuppressWarnings("unchecked")
            List<DrmInitData.SchemeData> own = (List<DrmInitData.SchemeData>) children[2];
            allSchemeDatas.addAll(own);
            String repMimeType = a[2] != null ? a[2] : mimeType;
            String repCodecs = a[3] != null ? a[3] : codecs;
            int repChannels = (Integer) children[3] != Format.NO_VALUE ? (Integer) children[3] : channelCount;
            if (type == C.TRACK_TYPE_UNKNOWN) {
                type = trackType(null, repMimeType, repCodecs);
            }
            Format format = new Format(a[0], repMimeType, sampleMimeType(repMimeType, repCodecs), repCodecs,
                    parseInt(a[1], Format.NO_VALUE), parseInt(a[4], width), parseInt(a[5], height), repChannels,
                    parseInt(a[6], sampleRate), selectionFlags, a[7] != null ? a[7] : language,
                    allSchemeDatas.isEmpty() ? null
                            : new DrmInitData(allSchemeDatas.toArray(new DrmInitData.SchemeData[0])));
            String repBaseUrl = children[0] != null ? RangedUri.resolve(baseUrl, (String) children[0]) : baseUrl;
            SegmentInfo repSegmentInfo = children[1] != null ? (SegmentInfo) children[1] : segmentInfo;
            representations.add(new Representation(format, repBaseUrl, repSegmentInfo));
        }
        return new AdaptationSet(id, type, representations);
    }

    /**
     * The children of a Representation: [base URL, SegmentInfo, scheme datas, channel count]. The
     * segment information is merged with the enclosing one later, so it is parsed without a parent
     * here unless the representation has its own.
     */
    private Object[] parseRepresentationChildren(XmlPullParser xpp) throws XmlPullParserException, IOException {
        String baseUrl = null;
        SegmentInfo segmentInfo = null;
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        int channelCount = Format.NO_VALUE;
        do {
            xpp.next();
            if (isStart(xpp, "BaseURL")) {
                baseUrl = xpp.nextText().trim();
            } else if (isStart(xpp, "ContentProtection")) {
                DrmInitData.SchemeData schemeData = parseContentProtection(xpp);
                if (schemeData != null) {
                    schemeDatas.add(schemeData);
                }
            } else if (isStart(xpp, "AudioChannelConfiguration")) {
                channelCount = parseInt(xpp.getAttributeValue(null, "value"), Format.NO_VALUE);
                skip(xpp);
            } else if (isSegmentElement(xpp)) {
                segmentInfo = parseSegmentInfo(xpp, null);
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skip(xpp);
            }
        } while (!isEnd(xpp, "Representation"));
        return new Object[] {baseUrl, segmentInfo, schemeDatas, channelCount};
    }

    /** A ContentProtection naming a scheme by "urn:uuid:...", with its cenc:pssh if given; else null. */
    private static DrmInitData.SchemeData parseContentProtection(XmlPullParser xpp)
            throws XmlPullParserException, IOException {
        String schemeIdUri = xpp.getAttributeValue(null, "schemeIdUri");
        UUID uuid = null;
        if (schemeIdUri != null && schemeIdUri.toLowerCase().startsWith("urn:uuid:")) {
            try {
                uuid = UUID.fromString(schemeIdUri.substring(9));
            } catch (IllegalArgumentException e) {
                uuid = null;
            }
        }
        byte[] data = null;
        do {
            xpp.next();
            if (xpp.getEventType() == XmlPullParser.START_TAG && "pssh".equals(localName(xpp.getName()))) {
                data = Base64.decode(xpp.nextText().trim(), Base64.DEFAULT);
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skip(xpp);
            }
        } while (!isEnd(xpp, "ContentProtection"));
        // This stub takes the UUID from schemeIdUri and still returns scheme data with null data
        // when no pssh child is present; ExoPlayer takes the UUID from the pssh box itself and
        // returns null when it finds no pssh data.
        return uuid == null ? null : new DrmInitData.SchemeData(uuid, MimeTypes.VIDEO_MP4, data);
    }

    private static boolean isSegmentElement(XmlPullParser xpp) throws XmlPullParserException {
        return isStart(xpp, "SegmentBase") || isStart(xpp, "SegmentList") || isStart(xpp, "SegmentTemplate");
    }

    /** A SegmentBase, SegmentList or SegmentTemplate; what it leaves out is taken from parent. */
    private static SegmentInfo parseSegmentInfo(XmlPullParser xpp, SegmentInfo parent)
            throws XmlPullParserException, IOException {
        String name = xpp.getName();
        int kind = "SegmentBase".equals(name) ? SegmentInfo.KIND_BASE
                : "SegmentList".equals(name) ? SegmentInfo.KIND_LIST : SegmentInfo.KIND_TEMPLATE;
        boolean inherit = parent != null && parent.kind == kind;
        long timescale = parseLong(xpp.getAttributeValue(null, "timescale"), inherit ? parent.timescale : 1);
        long presentationTimeOffset = parseLong(xpp.getAttributeValue(null, "presentationTimeOffset"),
                inherit ? parent.presentationTimeOffset : 0);
        RangedUri indexRange = parseRange(null, xpp.getAttributeValue(null, "indexRange"));
        if (indexRange == null && inherit) {
            indexRange = parent.indexRange;
        }
        int startNumber = parseInt(xpp.getAttributeValue(null, "startNumber"), inherit ? parent.startNumber : 1);
        long duration = parseLong(xpp.getAttributeValue(null, "duration"), inherit ? parent.duration : C.TIME_UNSET);
        String media = xpp.getAttributeValue(null, "media");
        String initializationTemplate = xpp.getAttributeValue(null, "initialization");
        RangedUri initialization = inherit ? parent.initialization : null;
        List<long[]> timeline = inherit ? parent.timeline : null;
        List<RangedUri> mediaSegments = null;
        do {
            xpp.next();
            if (isStart(xpp, "Initialization")) {
                initialization = parseRange(xpp.getAttributeValue(null, "sourceURL"), xpp.getAttributeValue(null, "range"));
                if (initialization == null) {
                    initialization = new RangedUri(xpp.getAttributeValue(null, "sourceURL"), 0, -1);
                }
                skip(xpp);
            } else if (isStart(xpp, "SegmentURL")) {
                if (mediaSegments == null) {
                    mediaSegments = new ArrayList<>();
                }
                RangedUri segment = parseRange(xpp.getAttributeValue(null, "media"), xpp.getAttributeValue(null, "mediaRange"));
                mediaSegments.add(segment != null ? segment : new RangedUri(xpp.getAttributeValue(null, "media"), 0, -1));
                skip(xpp);
            } else if (isStart(xpp, "SegmentTimeline")) {
                timeline = parseTimeline(xpp);
            } else if (xpp.getEventType() == XmlPullParser.START_TAG) {
                skip(xpp);
            }
        } while (!isEnd(xpp, name));
        if (mediaSegments == null && inherit) {
            mediaSegments = parent.mediaSegments;
        }
        return new SegmentInfo(kind, initialization, timescale, presentationTimeOffset, indexRange, startNumber,
                duration, timeline, mediaSegments,
                media != null ? media : inherit ? parent.mediaTemplate : null,
                initializationTemplate != null ? initializationTemplate : inherit ? parent.initializationTemplate : null);
    }

    /** S elements: t (start, else the previous end), d (duration), r (repeats). */
    private static List<long[]> parseTimeline(XmlPullParser xpp) throws XmlPullParserException, IOException {
        List<long[]> segments = new ArrayList<>();
        long time = 0;
        do {
            xpp.next();
            if (isStart(xpp, "S")) {
                time = parseLong(xpp.getAttributeValue(null, "t"), time);
                long duration = parseLong(xpp.getAttributeValue(null, "d"), 0);
                int repeats = parseInt(xpp.getAttributeValue(null, "r"), 0);
                for (int i = 0; i <= repeats; i++) {
                    segments.add(new long[] {time, duration});
                    time += duration;
                }
                skip(xpp);
            }
        } while (!isEnd(xpp, "SegmentTimeline"));
        return segments;
    }

    /** A RangedUri for "first-last" (inclusive), or null without a range. */
    private static RangedUri parseRange(String uri, String range) {
        if (range == null) {
            return null;
        }
        String[] parts = range.split("-");
        long start = Long.parseLong(parts[0].trim());
        long length = parts.length == 2 ? Long.parseLong(parts[1].trim()) - start + 1 : -1;
        return new RangedUri(uri, start, length);
    }

    private static int trackType(String contentType, String mimeType, String codecs) {
        if ("video".equals(contentType)) {
            return C.TRACK_TYPE_VIDEO;
        } else if ("audio".equals(contentType)) {
            return C.TRACK_TYPE_AUDIO;
        } else if ("text".equals(contentType)) {
            return C.TRACK_TYPE_TEXT;
        }
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        }
        String sampleMimeType = sampleMimeType(mimeType, codecs);
        if (MimeTypes.isVideo(sampleMimeType)) {
            return C.TRACK_TYPE_VIDEO;
        } else if (MimeTypes.isAudio(sampleMimeType)) {
            return C.TRACK_TYPE_AUDIO;
        } else if (MimeTypes.isText(sampleMimeType)) {
            return C.TRACK_TYPE_TEXT;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }

    /** From the codecs if they name one; else H.264 for video, AAC for audio, the container's type for text. */
    private static String sampleMimeType(String containerMimeType, String codecs) {
        if (containerMimeType == null) {
            return null;
        }
        if (MimeTypes.isText(containerMimeType)) {
            return containerMimeType;
        }
        if (codecs != null) {
            for (String codec : codecs.split(",")) {
                String mimeType = MimeTypes.getMediaMimeType(codec);
                if (mimeType != null && (!MimeTypes.isVideo(containerMimeType) || MimeTypes.isVideo(mimeType))) {
                    return mimeType;
                }
            }
        }
        // When the codecs name no usable type, this stub falls back to H.264 for video and AAC for
        // audio, while ExoPlayer gives a null sample MIME type in that case.
        if (MimeTypes.isVideo(containerMimeType)) {
            return MimeTypes.VIDEO_H264;
        } else if (MimeTypes.isAudio(containerMimeType)) {
            return MimeTypes.AUDIO_AAC;
        }
        return null;
    }

    private static boolean isStart(XmlPullParser xpp, String name) throws XmlPullParserException {
        return xpp.getEventType() == XmlPullParser.START_TAG && name.equals(localName(xpp.getName()));
    }

    private static boolean isEnd(XmlPullParser xpp, String name) throws XmlPullParserException {
        if (xpp.getEventType() == XmlPullParser.END_DOCUMENT) {
            throw new XmlPullParserException("Unexpected end of the document in " + name);
        }
        return xpp.getEventType() == XmlPullParser.END_TAG && name.equals(localName(xpp.getName()));
    }

    /**
     * This stub compares element names with any namespace prefix removed, so pssh matches under
     * any prefix; ExoPlayer compares the whole name as written, such as cenc:pssh.
     */
    private static String localName(String name) {
        int colon = name.indexOf(':');
        return colon == -1 ? name : name.substring(colon + 1);
    }

    /** Skips the element the parser is on, with its children. */
    private static void skip(XmlPullParser xpp) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            switch (xpp.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("Unexpected end of the document");
                default:
                    break;
            }
        }
    }

    private static int parseInt(String value, int defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : Integer.parseInt(value.trim());
    }

    private static long parseLong(String value, long defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : Long.parseLong(value.trim());
    }

    /** An xs:duration ("PT1M30.5S") in ms. */
    static long parseDuration(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        Matcher m = XS_DURATION.matcher(value.trim());
        if (!m.matches()) {
            // A value that is not an xs:duration is read as seconds in this stub, while
            // ExoPlayer's fallback reads it as hours.
            return (long) (Double.parseDouble(value) * 1000);
        }
        double seconds = (m.group(2) != null ? Double.parseDouble(m.group(2)) * 31556908 : 0)
                + (m.group(3) != null ? Double.parseDouble(m.group(3)) * 2629739 : 0)
                + (m.group(4) != null ? Double.parseDouble(m.group(4)) * 86400 : 0)
                + (m.group(5) != null ? Double.parseDouble(m.group(5)) * 3600 : 0)
                + (m.group(6) != null ? Double.parseDouble(m.group(6)) * 60 : 0)
                + (m.group(7) != null ? Double.parseDouble(m.group(7)) : 0);
        long ms = Math.round(seconds * 1000);
        return m.group(1) != null ? -ms : ms;
    }

    /** An xs:dateTime in ms since the epoch (UTC when it names no zone). */
    private static long parseDateTime(String value, long defaultValue) {
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return OffsetDateTime.parse(value.trim()).toInstant().toEpochMilli();
        } catch (RuntimeException e) {
            return LocalDateTime.parse(value.trim()).toInstant(ZoneOffset.UTC).toEpochMilli();
        }
    }
}
