// Part of the ExoPlayer 2.5 stand-in (ExoPlayer's source.smoothstreaming.manifest classes): a Smooth Streaming
// manifest (duration, stream elements with their quality levels and chunk start times), read from its XML.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.text.TextUtils;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.util.MimeTypes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

final class SsManifest {

    static final class StreamElement {

        final int type;
        final String urlTemplate;
        String language;
        final List<Format> formats = new ArrayList<>();
        final List<Long> chunkStartTimes = new ArrayList<>();

        StreamElement(int type, String urlTemplate) {
            this.type = type;
            this.urlTemplate = urlTemplate;
        }

        /** The URL of a chunk of a quality level, resolved against the manifest's URL. */
        String chunkUrl(String baseUrl, Format format, int chunkIndex) {
            String path = urlTemplate.replace("{bitrate}", String.valueOf(format.bitrate))
                    .replace("{Bitrate}", String.valueOf(format.bitrate))
                    .replace("{start time}", String.valueOf(chunkStartTimes.get(chunkIndex)))
                    .replace("{start_time}", String.valueOf(chunkStartTimes.get(chunkIndex)));
            String base = baseUrl.endsWith("/") ? baseUrl : baseUrl.substring(0, baseUrl.lastIndexOf('/') + 1);
            return java.net.URI.create(base).resolve(path).toString();
        }
    }

    final long durationUs;
    final boolean isLive;
    final List<StreamElement> streamElements = new ArrayList<>();

    private SsManifest(long durationUs, boolean isLive) {
        this.durationUs = durationUs;
        this.isLive = isLive;
    }

    static SsManifest parse(InputStream in) throws IOException {
        try {
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(in, null);
            SsManifest manifest = null;
            StreamElement stream = null;
            long timescale = 10000000L;
            DrmInitData drmInitData = null;
            long nextTime = 0;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                switch (xpp.getName()) {
                    case "SmoothStreamingMedia":
                        timescale = parseLong(xpp.getAttributeValue(null, "TimeScale"), timescale);
                        // A missing Duration counts as 0 here and so ends as C.TIME_UNSET, while
                        // ExoPlayer's parser requires the attribute and throws a ParserException
                        // without it.
                        long duration = parseLong(xpp.getAttributeValue(null, "Duration"), 0);
                        boolean live = "TRUE".equalsIgnoreCase(xpp.getAttributeValue(null, "IsLive"));
                        // A live manifest gets C.TIME_UNSET here whatever its Duration; ExoPlayer
                        // keeps a nonzero Duration, scaled to microseconds, for live manifests
                        // too.
                        manifest = new SsManifest(live || duration == 0 ? C.TIME_UNSET : duration * 1000000L / timescale, live);
                        break;
                    case "ProtectionHeader":
                        String systemId = xpp.getAttributeValue(null, "SystemID");
                        // The decoded header goes into the scheme data as it is; ExoPlayer's
                        // parser first wraps it in a PSSH box for the system ID.
                        byte[] data = Base64.decode(xpp.nextText().trim(), Base64.DEFAULT);
                        if (systemId != null) {
                            UUID uuid = UUID.fromString(systemId.replace("{", "").replace("}", ""));
                            drmInitData = new DrmInitData(new DrmInitData.SchemeData(uuid, MimeTypes.VIDEO_MP4, data));
                        }
                        break;
                    case "StreamIndex":
                        if (manifest == null) {
                            throw new IOException("No SmoothStreamingMedia element");
                        }
                        String type = xpp.getAttributeValue(null, "Type");
                        stream = new StreamElement("video".equals(type) ? C.TRACK_TYPE_VIDEO
                                : "audio".equals(type) ? C.TRACK_TYPE_AUDIO
                                : "text".equals(type) ? C.TRACK_TYPE_TEXT : C.TRACK_TYPE_UNKNOWN,
                                xpp.getAttributeValue(null, "Url"));
                        stream.language = xpp.getAttributeValue(null, "Language");
                        manifest.streamElements.add(stream);
                        nextTime = 0;
                        break;
                    case "QualityLevel":
                        if (stream != null) {
                            stream.formats.add(new Format(xpp.getAttributeValue(null, "Index"),
                                    stream.type == C.TRACK_TYPE_VIDEO ? MimeTypes.VIDEO_MP4
                                            : stream.type == C.TRACK_TYPE_AUDIO ? MimeTypes.AUDIO_MP4 : MimeTypes.APPLICATION_MP4,
                                    sampleMimeType(xpp.getAttributeValue(null, "FourCC"), stream.type), null,
                                    (int) parseLong(xpp.getAttributeValue(null, "Bitrate"), Format.NO_VALUE),
                                    (int) parseLong(xpp.getAttributeValue(null, "MaxWidth"), Format.NO_VALUE),
                                    (int) parseLong(xpp.getAttributeValue(null, "MaxHeight"), Format.NO_VALUE),
                                    (int) parseLong(xpp.getAttributeValue(null, "Channels"), Format.NO_VALUE),
                                    (int) parseLong(xpp.getAttributeValue(null, "SamplingRate"), Format.NO_VALUE), 0,
                                    stream.language, stream.type == C.TRACK_TYPE_TEXT ? null : drmInitData));
                        }
                        break;
                    case "c":
                        if (stream != null) {
                            long time = parseLong(xpp.getAttributeValue(null, "t"), nextTime);
                            long chunkDuration = parseLong(xpp.getAttributeValue(null, "d"), 0);
                            long repeats = parseLong(xpp.getAttributeValue(null, "r"), 1);
                            for (int i = 0; i < repeats; i++) {
                                stream.chunkStartTimes.add(time);
                                time += chunkDuration;
                            }
                            nextTime = time;
                        }
                        break;
                    default:
                        break;
                }
            }
            if (manifest == null) {
                throw new IOException("No SmoothStreamingMedia element");
            }
            return manifest;
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
    }

    private static String sampleMimeType(String fourCc, int type) {
        String code = fourCc == null ? "" : fourCc.toUpperCase();
        switch (code) {
            case "H264":
            case "X264":
            case "AVC1":
            case "DAVC":
                return MimeTypes.VIDEO_H264;
            case "AAC":
            case "AACL":
            case "AACH":
            case "AACP":
                return MimeTypes.AUDIO_AAC;
            case "TTML":
            case "DFXP":
                return MimeTypes.APPLICATION_TTML;
            case "AC-3":
            case "DAC3":
                return MimeTypes.AUDIO_AC3;
            case "EC-3":
            case "DEC3":
                return MimeTypes.AUDIO_E_AC3;
            default:
                return type == C.TRACK_TYPE_VIDEO ? MimeTypes.VIDEO_H264 : type == C.TRACK_TYPE_AUDIO ? MimeTypes.AUDIO_AAC : null;
        }
    }

    private static long parseLong(String value, long defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : Long.parseLong(value.trim());
    }
}
