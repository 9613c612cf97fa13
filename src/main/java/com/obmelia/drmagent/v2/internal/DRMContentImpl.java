/*
 * Opens a media URI and, within the constructor, turns its manifest into video quality levels,
 * audio and subtitle tracks, and a fragment list for each track. It also takes the PlayReady key
 * id and licence URL from whatever protection header the manifest carries. Rights queries,
 * challenges and the checks before handing out a player all go through the native bridge by that
 * key id, and missing rights are acquired synchronously first. enableDownloadAndPlay records a
 * request, then startDownload copies the planned fragments on a background thread into a cache
 * directory named from the URI, as files s0, s1 and so on, next to manifest, info and complete
 * files. Once the complete marker exists, later opens read from that cache, and the cache-info
 * methods read the same files. The state field is shared with that thread, which puts it back to
 * OPENED when it ends.
 */
package com.obmelia.drmagent.v2.internal;

import android.content.Context;

import com.obmelia.drmagent.v2.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentListener;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMContentType;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMLicenseAcquisitionHandler;
import com.obmelia.drmagent.v2.DRMMetaData;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HTTPConnectionHelper;
import com.obmelia.drmagent.v2.MediaManifest;
import com.obmelia.drmagent.v2.download.DownloadManager;
import com.obmelia.drmagent.v2.internal.exoplayer.StandInMediaPlayer;
import com.obmelia.drmagent.v2.internal.http.ConnectionOpener;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.manifest.BaseMediaManifest;
import com.obmelia.drmagent.v2.internal.manifest.EmptyMediaManifest;
import com.obmelia.drmagent.v2.internal.manifest.SubtitleManager;
import com.obmelia.drmagent.v2.internal.subtitle.SubtitleManagerImpl;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.SideloadedSubtitleManager;
import com.obmelia.drmagent.v2.utils.Base64;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An opened content: its manifest (Smooth Streaming, HLS, or a single MP4/DASH/PIFF resource),
 * its rights in the native store, its track selection, the player it hands out and its
 * download-and-play job into the agent's cache.
 */
public class DRMContentImpl implements DRMContent {

    /**
     * Tag for the download-failure and missing-cache-info log lines.
     */
    private static final String LOG_TAG = "DRMContentImpl";
    /**
     * The captured group runs up to the next '<', so only plain text inside the element is taken.
     */
    private static final Pattern KID = Pattern.compile("<KID>([^<]*)</KID>");
    /**
     * Used on the decoded header, where '&' appears escaped; readProtectionHeader unescapes only
     * "&amp;".
     */
    private static final Pattern LA_URL = Pattern.compile("<LA_URL>([^<]*)</LA_URL>");

    private final DRMAgentImpl agent;
    private final URI uri;
    private final DRMContentFormat format;
    private final DRMScheme scheme;
    /**
     * Volatile because the download thread sets DOWNLOADING and OPENED while other threads read
     * it. The thread restores OPENED only from DOWNLOADING, so a RELEASED set by release is kept.
     */
    private volatile DRMContentState state = DRMContentState.OPENED;
    /**
     * getDRMContentSessionStore returns this map itself, not a copy, so every caller shares and
     * changes the same entries.
     */
    private final Map<String, Object> sessionStore = new HashMap<String, Object>();
    /**
     * A fresh random id for each opened content, until setSessionID replaces it.
     */
    private UUID sessionId = UUID.randomUUID();
    /**
     * Passed unchanged into every licence challenge; it stays null when never set.
     */
    private String customData;
    /**
     * Takes precedence over the header's LA_URL. retrieveChallenge(String) also sets it, and the
     * value stays for later calls.
     */
    private String laUrlOverride;
    /**
     * Starts as the agent's default handler. Setting null stops checkPlayable from acquiring a
     * licence by itself.
     */
    private DRMLicenseAcquisitionHandler licenseHandler;
    private DRMContentListener contentListener;
    private DownloadManager.DownloadEventListener downloadEventListener;
    private MediaManifest.MediaManifestUpdateListener manifestUpdateListener;

    /**
     * True for IsLive="TRUE" (Smooth), type="dynamic" (DASH), or an HLS media playlist without
     * #EXT-X-ENDLIST. It makes enableDownloadAndPlay refuse.
     */
    private boolean live;
    /**
     * Milliseconds. Comes from mvhd, the Smooth Duration, the DASH mediaPresentationDuration or
     * the sum of HLS #EXTINF values, and is 0 when none is found.
     */
    private long durationMs;
    /**
     * Non-null only once a protection header or a PlayReady HLS key line has been read.
     * isProtected depends on it, and the native store uses it as the key for rights, challenges
     * and deletion.
     */
    private String keyId;
    /**
     * The LA_URL from the PlayReady header, with "&amp;" turned back into "&"; null when the
     * header has none.
     */
    private String headerLaUrl;
    /**
     * Filled while parsing. After the constructor it is never empty, because a placeholder level
     * is added for audio-only content.
     */
    private final List<VideoQualityLevel> videoQualityLevels = new ArrayList<VideoQualityLevel>();
    /**
     * Never empty after the constructor: DEFAULT_AUDIO_TRACK is added when the manifest lists no
     * audio.
     */
    private final List<AudioTrack> audioTracks = new ArrayList<AudioTrack>();
    /**
     * Only text tracks declared in the manifest; getSubtitleTracks appends the sideloaded ones.
     */
    private final List<SubtitleTrack> manifestSubtitleTracks = new ArrayList<SubtitleTrack>();
    /** Fragment URLs and durations (ms) per track: the video levels by bitrate, audio by name. */
    private final Map<Object, List<Segment>> segments = new HashMap<Object, List<Segment>>();

    /**
     * Starts as a copy of every level. setVideoQualityLevels never lets it become empty, and
     * enableDownloadAndPlay takes its first entry as the default level to download.
     */
    private List<VideoQualityLevel> selectedVideoQualityLevels;
    private AudioTrack audioTrack;
    /**
     * Never null: setSubtitleTrack maps null back to NO_SUBTITLE_TRACK.
     */
    private SubtitleTrack subtitleTrack = NO_SUBTITLE_TRACK;

    /**
     * One registry shared by the sideloaded-subtitle manager, the player and getSubtitleTracks, so
     * tracks added through one are seen by the others.
     */
    private final SubtitleManager subtitleRegistry = new SubtitleManager();
    private final SubtitleManagerImpl sideloadedSubtitles = new SubtitleManagerImpl(subtitleRegistry);

    /**
     * Non-null once enableDownloadAndPlay has run; startDownload, plannedSegments and
     * writeCacheInfo all read it.
     */
    private DownloadAndPlayRequest downloadAndPlayRequest;
    private UUID downloadAndPlayId;
    /**
     * Non-null only while a download runs. Set under the object lock and cleared by the thread
     * itself in its finally block.
     */
    private volatile Thread downloadThread;
    /**
     * At most one player per content; retrieveMediaPlayer releases the previous one before making
     * a new one.
     */
    private StandInMediaPlayer mediaPlayer;

    /**
     * One fetchable piece of media and its length in milliseconds. equals is not overridden, so
     * the download's contains checks compare by identity. They work because the planned list holds
     * the same objects as the segments map.
     */
    static final class Segment {
        final URL url;
        final long durationMs;

        Segment(URL url, long durationMs) {
            this.url = url;
            this.durationMs = durationMs;
        }
    }

    /**
     * Does all network and parsing work up front, so a constructed content always has at least one
     * video level, one audio track and a selected audio track. Any failure surfaces as a
     * DRMAgentException, with IO_HTTP_ERROR for I/O and MEDIA_DESCRIPTOR_PARSE_ERROR for anything
     * else.
     */
    DRMContentImpl(DRMAgentImpl agent, URI uri, DRMContentFormat format, DRMScheme scheme) {
        this.agent = agent;
        this.uri = uri;
        this.format = format;
        this.scheme = scheme;
        try {
            // For a single MP4 or PIFF resource the media itself is the descriptor, so the
            // duration is read from its boxes and there is no manifest text to parse.
            if (format == DRMContentFormat.MP4 || format == DRMContentFormat.PIFF) {
                try (InputStream media = openDescriptor()) {
                    durationMs = mp4Duration(new DataInputStream(media));
                }
            }
            // Reads the whole manifest into memory; it is left null for MP4 and PIFF, which go
            // straight to the default branch.
            byte[] manifest = format == DRMContentFormat.MP4 || format == DRMContentFormat.PIFF
                    ? null : DRMAgentNativeBridge.readBytes(openDescriptor());
            switch (format) {
                case SMOOTH_STREAMING:
                    parseSmoothStreaming(manifest);
                    break;
                case HTTP_LIVE_STREAMING:
                    parseHls(new String(manifest, StandardCharsets.UTF_8), uri.toURL());
                    break;
                case MPEG_DASH:
                    parseDashTiming(new String(manifest, StandardCharsets.UTF_8));
                    // fall through: the representations are left to the player
                default:
                    MediaManifest single = new EmptyMediaManifest();
                    videoQualityLevels.addAll(single.getVideoQualityLevels());
                    audioTracks.addAll(single.getAudioTracks());
                    // The whole URI is the single fragment, keyed by the single level's bitrate.
                    // In a download it becomes cache file s0, the file openDescriptor later reads
                    // for MP4 and PIFF.
                    segments.put(SINGLE_VIDEO_QUALITY_LEVEL.mBitRate, Collections.singletonList(new Segment(uri.toURL(), durationMs)));
                    break;
            }
        } catch (DRMAgentException e) {
            throw e;
        } catch (IOException e) {
            throw new DRMAgentException("Unable to retrieve " + uri + ": " + e.getMessage(), DRMError.IO_HTTP_ERROR, e);
        } catch (Exception e) {
            throw new DRMAgentException("Unable to parse the media descriptor of " + uri + ": " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
        // Checked after parsing, so both a manifest with no usable streams and an empty default
        // manifest end here.
        if (videoQualityLevels.isEmpty() && audioTracks.isEmpty()) {
            throw new DRMAgentException("No streams in " + uri, DRMError.MEDIA_NO_STREAMS_AVAILABLE);
        }
        // An audio-only content gets a placeholder level, so callers can always index level 0.
        if (videoQualityLevels.isEmpty()) {
            videoQualityLevels.add(AUDIO_ONLY_VIDEO_QUALITY_LEVEL);
        }
        if (audioTracks.isEmpty()) {
            audioTracks.add(DEFAULT_AUDIO_TRACK);
        }
        // By default every level is selected and the first audio track is current; a player or
        // download can narrow this later.
        selectedVideoQualityLevels = new ArrayList<VideoQualityLevel>(videoQualityLevels);
        audioTrack = audioTracks.get(0);
        licenseHandler = agent.getDefaultLicenseHandler();
    }

    //region manifest

    /**
     * The manifest (or, for a single MP4 resource, the media) from the cache when a complete
     * download holds it, else from its URL.
     */
    private InputStream openDescriptor() throws IOException {
        // The directory is derived from the URI alone, so it is the same one a download of this
        // URI fills.
        File dir = getCacheDir();
        File cached = new File(dir, format == DRMContentFormat.MP4 || format == DRMContentFormat.PIFF ? "s0" : "manifest");
        // The complete marker is required, so a half-finished download is never read as the
        // descriptor.
        if (cached.exists() && new File(dir, "complete").exists()) {
            return new java.io.FileInputStream(cached);
        }
        return open(uri.toURL(), HTTPConnectionHelper.RequestType.MEDIA_DESCRIPTOR);
    }

    /**
     * An MP4's duration (ms) from its movie header: the boxes are read in order, media data
     * skipped, until moov/mvhd; 0 when there is none.
     */
    private static long mp4Duration(DataInputStream in) throws IOException {
        try {
            while (true) {
                // Box sizes are unsigned 32-bit. A size of 1 means a 64-bit size follows the type,
                // which makes the header 16 bytes instead of 8.
                long size = in.readInt() & 0xFFFFFFFFL;
                String type = new String(new byte[] {in.readByte(), in.readByte(), in.readByte(), in.readByte()}, StandardCharsets.US_ASCII);
                long header = 8;
                if (size == 1) {
                    size = in.readLong();
                    header = 16;
                }
                // moov is a container: its body is not skipped, so the next read is its first
                // child box, which is how mvhd inside it is reached.
                if ("moov".equals(type)) {
                    continue;
                }
                if ("mvhd".equals(type)) {
                    // The top byte of the full-box word is the version. Version 1 has 8-byte
                    // creation and modification times (16 bytes to skip) and a 64-bit duration;
                    // version 0 uses 4-byte fields. Example: timescale 600 and duration 72000 give
                    // 72000 * 1000 / 600 = 120000 ms.
                    int version = in.readInt() >>> 24;
                    in.skipBytes(version == 1 ? 16 : 8);
                    long timeScale = in.readInt() & 0xFFFFFFFFL;
                    long duration = version == 1 ? in.readLong() : in.readInt() & 0xFFFFFFFFL;
                    return timeScale > 0 ? duration * 1000 / timeScale : 0;
                }
                // Size 0 means the box runs to the end of the stream, so no later mvhd can be
                // reached.
                if (size == 0) {
                    return 0;
                }
                // skip may return less than asked, hence the loop. A non-positive return means no
                // progress, and the duration is reported as 0.
                for (long left = size - header; left > 0; ) {
                    long skipped = in.skip(left);
                    if (skipped <= 0) {
                        return 0;
                    }
                    left -= skipped;
                }
            }
        } catch (java.io.EOFException e) {
            return 0;
        }
    }

    /** Opens a resource: HTTP through the agent's connection opener and helper, other schemes directly. */
    InputStream open(URL url, HTTPConnectionHelper.RequestType type) throws IOException {
        // The helper can rewrite the URL before anything else, so the scheme check and the offline
        // check apply to the rewritten URL.
        HTTPConnectionHelper helper = DRMUtilities.httpHelper;
        if (helper != null) {
            url = helper.rewriteURL(type, url);
        }
        // "http" as a prefix covers both http and https. Other schemes, such as file, are opened
        // with no headers, no status checks and no offline-mode refusal.
        if (!url.getProtocol().startsWith("http")) {
            return url.openStream();
        }
        // Offline mode refuses every HTTP fetch, including manifests and fragments for a download.
        if (DRMUtilities.configuration != null && DRMUtilities.configuration.isOfflineMode()) {
            throw new DRMAgentException("Offline mode: " + url + " is not fetched", DRMError.IO_HTTP_OFFLINE_MODE_ERROR);
        }
        ConnectionOpener.Request request = new ConnectionOpener.Request(url);
        request.headers = new HashMap<String, List<String>>();
        if (helper != null) {
            helper.addHeaders(type, url, request.headers);
        }
        // The connection comes from the agent's shared config store. Headers added by the helper
        // travel in the request.
        HttpURLConnection connection = DRMUtilities.configStore.openConnection("GET", request);
        int code = connection.getResponseCode();
        // The helper sees the response headers before the status is checked, so it is told about
        // failed responses too.
        if (helper != null) {
            helper.processHeaders(type, url, connection.getHeaderFields());
        }
        // 404 has its own error code so callers can tell a missing resource apart from other HTTP
        // failures. Every other status of 300 or above, redirects left unfollowed included, is a
        // generic HTTP error.
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            throw new DRMAgentException("Not found: " + url, DRMError.IO_HTTP_ERROR_NOT_FOUND);
        }
        if (code >= 300) {
            throw new DRMAgentException("HTTP " + code + " for " + url, DRMError.IO_HTTP_ERROR);
        }
        return connection.getInputStream();
    }

    private void parseSmoothStreaming(byte[] manifest) throws Exception {
        XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
        parser.setInput(new ByteArrayInputStream(manifest), null);
        // Used when the root element has no TimeScale attribute. Every tick value, Duration and
        // fragment start or length alike, is divided by the scale in force.
        long timeScale = 10000000L;
        String type = null, name = null, language = null, urlTemplate = null, subtype = null;
        List<Long> starts = new ArrayList<Long>();
        List<Long> durations = new ArrayList<Long>();
        List<String[]> levels = new ArrayList<String[]>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                switch (parser.getName()) {
                    case "SmoothStreamingMedia":
                        String scale = parser.getAttributeValue(null, "TimeScale");
                        timeScale = scale != null ? Long.parseLong(scale) : timeScale;
                        // Example: Duration="1200000000" with TimeScale="10000000" gives
                        // 1200000000 * 1000 / 10000000 = 120000 ms.
                        durationMs = Long.parseLong(attr(parser, "Duration", "0")) * 1000 / timeScale;
                        live = "TRUE".equalsIgnoreCase(parser.getAttributeValue(null, "IsLive"));
                        break;
                    case "ProtectionHeader":
                        // nextText moves the parser past the header's end tag; the base64 text is
                        // decoded in readProtectionHeader.
                        readProtectionHeader(parser.nextText());
                        break;
                    case "StreamIndex":
                        type = parser.getAttributeValue(null, "Type");
                        name = parser.getAttributeValue(null, "Name");
                        language = parser.getAttributeValue(null, "Language");
                        urlTemplate = parser.getAttributeValue(null, "Url");
                        subtype = parser.getAttributeValue(null, "Subtype");
                        // Per-stream lists are reset at each StreamIndex start, and the stream is
                        // built at its end tag, so StreamIndex elements must not nest.
                        starts.clear();
                        durations.clear();
                        levels.clear();
                        break;
                    case "QualityLevel":
                        // Each level is kept as strings: bitrate, width (MaxWidth, else Width),
                        // height (MaxHeight, else Height) and FourCC. Missing numbers become "0"
                        // and a missing FourCC becomes "".
                        levels.add(new String[] {attr(parser, "Bitrate", "0"), attr(parser, "MaxWidth", attr(parser, "Width", "0")),
                                attr(parser, "MaxHeight", attr(parser, "Height", "0")), attr(parser, "FourCC", "")});
                        break;
                    case "c":
                        String t = parser.getAttributeValue(null, "t");
                        // A chunk without t starts where the previous one ended. Example: t=0
                        // d=20000000, then d=20000000, gives starts 0 and 20000000; a first chunk
                        // without t starts at 0.
                        long start = t != null ? Long.parseLong(t) : starts.isEmpty() ? 0 : starts.get(starts.size() - 1) + durations.get(durations.size() - 1);
                        starts.add(start);
                        durations.add(Long.parseLong(attr(parser, "d", "0")));
                        break;
                    default:
                        break;
                }
            } else if (event == XmlPullParser.END_TAG && "StreamIndex".equals(parser.getName())) {
                // The stream is built here because its levels and chunks are complete only at the
                // end tag.
                addSmoothStream(type, name, language, subtype, urlTemplate, levels, starts, durations, timeScale);
            }
        }
    }

    private static String attr(XmlPullParser parser, String name, String fallback) {
        String value = parser.getAttributeValue(null, name);
        return value != null ? value : fallback;
    }

    private void addSmoothStream(String type, String name, String language, String subtype, String urlTemplate,
                                 List<String[]> levels, List<Long> starts, List<Long> durations, long timeScale) throws Exception {
        // Fragment paths are resolved against the manifest URI, so relative Url templates work.
        URL base = uri.toURL();
        Map<String, String> metadata = new HashMap<String, String>();
        // Stored as the text "null" when the stream has no Name.
        metadata.put("Name", String.valueOf(name));
        for (String[] level : levels) {
            // Throws NumberFormatException for a non-integer Bitrate, which the constructor
            // reports as a parse error.
            int bitrate = Integer.parseInt(level[0]);
            List<Segment> fragments = new ArrayList<Segment>();
            for (int i = 0; i < starts.size(); i++) {
                // Both spellings of each placeholder are filled. Example: template
                // "QualityLevels({bitrate})/Fragments(video={start time})" at bitrate 800000 and
                // start 20000000 gives "QualityLevels(800000)/Fragments(video=20000000)".
                String path = urlTemplate.replace("{bitrate}", level[0]).replace("{Bitrate}", level[0])
                        .replace("{start time}", String.valueOf(starts.get(i))).replace("{start_time}", String.valueOf(starts.get(i)));
                // Ticks become milliseconds: 20000000 ticks at scale 10000000 is 2000 ms.
                fragments.add(new Segment(new URL(base, path), durations.get(i) * 1000 / timeScale));
            }
            if ("video".equals(type)) {
                VideoQualityLevel quality = new VideoQualityLevel(videoCodec(level[3]), VideoProfile.UNKNOWN, VideoProfileLevel.UNKNOWN,
                        bitrate, Integer.parseInt(level[1]), Integer.parseInt(level[2]), metadata);
                videoQualityLevels.add(quality);
                // Video fragments are keyed by the bitrate (boxed to Integer), the same key
                // plannedSegments and getDRMCacheInfo look up. Two levels with one bitrate
                // therefore share one entry, and the later one replaces the earlier.
                segments.put(bitrate, fragments);
            } else if ("audio".equals(type)) {
                AudioTrack track = new AudioTrack(language, name != null ? name : language,
                        Collections.singletonList(new AudioQualityLevel(bitrate)), metadata);
                track.mAudioCodec = audioCodec(level[3]);
                audioTracks.add(track);
                segments.put(track, fragments);
                // For audio and text, this break leaves the loop after the first QualityLevel, so
                // each such stream gives exactly one track with its first level's bitrate and
                // FourCC.
                break;
            } else if ("text".equals(type)) {
                SubtitleTrack track = new SubtitleTrack(language, name != null ? name : language,
                        "CAPT".equals(subtype) ? SubtitleTrackType.CLOSED_CAPTIONS : SubtitleTrackType.SUBTITLE, metadata, FourCC.TTML);
                manifestSubtitleTracks.add(track);
                segments.put(track, fragments);
                break;
            }
        }
    }

    private static VideoCodec videoCodec(String fourCC) {
        // Matched case-insensitively. Any unlisted FourCC, the empty default included, maps to
        // UNKNOWN.
        switch (fourCC.toUpperCase()) {
            case "H264": case "AVC1": return VideoCodec.H264;
            case "HEVC": case "HVC1": case "HEV1": return VideoCodec.H265;
            case "WVC1": return VideoCodec.VC1;
            default: return VideoCodec.UNKNOWN;
        }
    }

    private static AudioCodec audioCodec(String fourCC) {
        // Same case-insensitive mapping for audio, with UNKNOWN for anything unlisted.
        switch (fourCC.toUpperCase()) {
            case "AACL": return AudioCodec.AAC_LC;
            case "AACH": return AudioCodec.HE_AAC;
            case "EC-3": return AudioCodec.EC3;
            case "AC-3": return AudioCodec.AC3;
            case "WMAP": return AudioCodec.WMA;
            default: return AudioCodec.UNKNOWN;
        }
    }

    /** A PlayReady object: a length, a record count, then records whose type 1 is the UTF-16 WRM header. */
    private void readProtectionHeader(String base64) {
        // Decoding starts at byte 10 and runs to the end as UTF-16LE, and the tags are then found
        // by regex rather than by walking the record structure.
        byte[] object = Base64.decode(base64);
        String header = new String(object, 10, object.length - 10, StandardCharsets.UTF_16LE);
        Matcher kid = KID.matcher(header);
        // A header without KID leaves an empty id, not null, so the content still counts as
        // protected.
        keyId = kid.find() ? kid.group(1) : "";
        Matcher laUrl = LA_URL.matcher(header);
        // No LA_URL leaves this null, so only an override can then supply a licence server.
        headerLaUrl = laUrl.find() ? laUrl.group(1).replace("&amp;", "&") : null;
    }

    /** A DASH manifest's duration (ISO 8601), liveness, and the PlayReady header of its protection. */
    private void parseDashTiming(String mpd) {
        // A plain text search, not a parse: any type="dynamic" in the document marks the content
        // live.
        live = mpd.contains("type=\"dynamic\"");
        // Only hours, minutes and seconds of the ISO 8601 form are read. Example: "PT1H2M3.5S"
        // gives 3600 + 120 + 3.5 = 3723.5 s, rounded to 3723500 ms. A duration with days, or no
        // match at all, leaves durationMs at 0.
        Matcher duration = Pattern.compile("mediaPresentationDuration=\"PT(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?\"").matcher(mpd);
        if (duration.find()) {
            double seconds = (duration.group(1) != null ? Integer.parseInt(duration.group(1)) * 3600 : 0)
                    + (duration.group(2) != null ? Integer.parseInt(duration.group(2)) * 60 : 0)
                    + (duration.group(3) != null ? Double.parseDouble(duration.group(3)) : 0);
            durationMs = Math.round(seconds * 1000);
        }
        // The first mspr:pro (or unprefixed pro) element's text is taken as the base64 PlayReady
        // object; later ones are ignored.
        Matcher pro = Pattern.compile("<(?:\\w+:)?pro[^>]*>([^<]+)</(?:\\w+:)?pro>").matcher(mpd);
        if (pro.find()) {
            readProtectionHeader(pro.group(1));
        }
    }

    private void parseHls(String playlist, URL base) throws Exception {
        // Fragments of a media playlist, each with the #EXTINF duration that came before it.
        List<Segment> mediaSegments = new ArrayList<Segment>();
        long pendingDuration = 0;
        boolean endList = false;
        // Handles both LF and CRLF line endings; lines are trimmed before matching.
        String[] lines = playlist.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                // The variant URI is the line after the tag and is consumed here through ++i. A
                // tag on the last line would index past the array, and a missing BANDWIDTH makes
                // parseInt throw; both end as parse errors in the constructor.
                Map<String, String> attributes = hlsAttributes(line);
                // RESOLUTION is "WxH". Without it both sizes are 0. Every variant is labelled
                // H264, whatever its CODECS attribute says.
                String[] resolution = attributes.containsKey("RESOLUTION") ? attributes.get("RESOLUTION").split("x") : new String[] {"0", "0"};
                int bitrate = Integer.parseInt(attributes.get("BANDWIDTH"));
                Map<String, String> metadata = new HashMap<String, String>();
                metadata.put("Url", new URL(base, lines[++i].trim()).toString());
                videoQualityLevels.add(new VideoQualityLevel(VideoCodec.H264, VideoProfile.UNKNOWN, VideoProfileLevel.UNKNOWN,
                        bitrate, Integer.parseInt(resolution[0]), Integer.parseInt(resolution[1]), metadata));
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = hlsAttributes(line);
                if ("AUDIO".equals(attributes.get("TYPE"))) {
                    // HLS audio tracks carry no quality levels, so getAudioQualityLevel falls back
                    // to DEFAULT_AUDIO_QUALITY_LEVEL for them.
                    audioTracks.add(new AudioTrack(attributes.get("LANGUAGE"), attributes.get("NAME"), Collections.<AudioQualityLevel>emptyList(), attributes));
                } else if ("SUBTITLES".equals(attributes.get("TYPE"))) {
                    manifestSubtitleTracks.add(new SubtitleTrack(attributes.get("LANGUAGE"), attributes.get("NAME"), SubtitleTrackType.SUBTITLE, attributes, FourCC.VTT));
                }
            } else if (line.startsWith("#EXT-X-KEY:") && line.contains("playready")) {
                // The key id here is the key line's URI attribute, read only from PlayReady key
                // lines.
                keyId = hlsAttributes(line).get("URI");
            } else if (line.startsWith("#EXTINF:")) {
                // "#EXTINF:" is 8 characters, and the text before the first comma is seconds.
                // Example: "#EXTINF:9.009," gives 9009 ms.
                pendingDuration = (long) (Double.parseDouble(line.substring(8).split(",")[0]) * 1000);
            } else if (line.equals("#EXT-X-ENDLIST")) {
                endList = true;
            } else if (!line.isEmpty() && !line.startsWith("#")) {
                // Any other non-tag line is a media URI, resolved against the playlist's own URL.
                // Its duration is added to the total.
                mediaSegments.add(new Segment(new URL(base, line), pendingDuration));
                durationMs += pendingDuration;
            }
        }
        // No variants means this is a media playlist: it becomes the single level, and it is live
        // unless an end-list tag was seen.
        if (videoQualityLevels.isEmpty()) {
            live = !endList;
            videoQualityLevels.add(SINGLE_VIDEO_QUALITY_LEVEL);
            segments.put(SINGLE_VIDEO_QUALITY_LEVEL.mBitRate, mediaSegments);
        } else {
            // a master playlist: its first variant tells duration, liveness and protection
            URL variantUrl = new URL(videoQualityLevels.get(0).getMetaData().get("Url"));
            List<VideoQualityLevel> master = new ArrayList<VideoQualityLevel>(videoQualityLevels);
            // Clearing first makes the recursive call see no levels, so it takes the
            // media-playlist branch and files its fragments under the single level's bitrate.
            videoQualityLevels.clear();
            parseHls(new String(DRMAgentNativeBridge.readBytes(open(variantUrl, HTTPConnectionHelper.RequestType.MEDIA_DESCRIPTOR)), StandardCharsets.UTF_8), variantUrl);
            // The variant's fragments are moved under the first master level's bitrate. The other
            // variants get no fragment list, so plannedSegments finds no video fragments for them.
            List<Segment> first = segments.remove(SINGLE_VIDEO_QUALITY_LEVEL.mBitRate);
            videoQualityLevels.clear();
            // Restores the master's levels, dropping the single level the recursive call added.
            videoQualityLevels.addAll(master);
            segments.put(master.get(0).mBitRate, first);
        }
    }

    private static Map<String, String> hlsAttributes(String line) {
        Map<String, String> attributes = new HashMap<String, String>();
        // Quoted values may hold commas and are kept whole, then their quotes are removed.
        // Example: CODECS="avc1.4d401f,mp4a.40.2" stays one value.
        Matcher matcher = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)").matcher(line.substring(line.indexOf(':') + 1));
        while (matcher.find()) {
            attributes.put(matcher.group(1), matcher.group(2).replace("\"", ""));
        }
        return attributes;
    }

    //endregion

    //region playback

    @Override
    public URI open() {
        // Hands out the URI only after the rights and output checks pass, so this can trigger a
        // synchronous licence acquisition.
        checkPlayable();
        return uri;
    }

    @Override
    public URI open(DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
        // The handler is kept for later calls as well, not only this one.
        setDRMLicenseAcquisitionHandler(drmLicenseAcquisitionHandler);
        return open();
    }

    /**
     * Throws unless the content is open, its rights allow playback (acquired first through the
     * content's licence handler when it has none) and the HDMI rule allows output.
     */
    private void checkPlayable() {
        // A released content is refused before any rights work.
        if (state == DRMContentState.RELEASED) {
            throw new DRMAgentException("Content is released", DRMError.INVALID_STATE);
        }
        if (isProtected()) {
            // Acquires only when no rights are found and a handler exists. The request is forced
            // synchronous so the rights can be checked again right after.
            if (getDRMRights().getDRMRightsType() == DRMRights.DRMRightsType.NO_RIGHTS && licenseHandler != null) {
                AcquireLicenseRequest request = new AcquireLicenseRequest(this, licenseHandler);
                request.setUseAsync(false);
                agent.acquireLicense(request);
            }
            // Read again so a licence just acquired is seen. Rights-on-demand is accepted along
            // with valid rights.
            DRMRights.DRMRightsType rights = getDRMRights().getDRMRightsType();
            if (rights != DRMRights.DRMRightsType.VALID && rights != DRMRights.DRMRightsType.RIGHTS_ON_DEMAND) {
                throw new DRMAgentException("No rights to play " + uri + ": " + rights, DRMError.NO_RIGHTS);
            }
            // The output check applies only to protected content.
            if (agent.isOutputBlocked()) {
                throw new DRMAgentException("Output to HDMI is not allowed", DRMError.POLICY_CHECK_FAILURE);
            }
        }
    }

    @Override
    public MediaPlayer retrieveMediaPlayer(Context appContext) throws DRMAgentException {
        checkPlayable();
        // Only one player at a time: the previous one is released before a new one is made from
        // this content and the shared subtitle registry.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new StandInMediaPlayer(this, subtitleRegistry);
        return mediaPlayer;
    }

    @Override
    public MediaPlayer retrieveMediaPlayer(Context appContext, DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) throws DRMAgentException {
        setDRMLicenseAcquisitionHandler(drmLicenseAcquisitionHandler);
        return retrieveMediaPlayer(appContext);
    }

    @Override
    public void stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    /** A DRM error while playing goes to the content's listener and the agent's callback listeners. */
    public void notifyError(DRMError error) {
        // The content's own listener is told first, then the agent passes the error on with the
        // URI.
        if (contentListener != null) {
            contentListener.errorReceived(error, uri);
        }
        agent.notifyError(error, uri);
    }

    @Override
    public void setDRMLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler handler) {
        this.licenseHandler = handler;
    }

    @Override
    public void setDRMContentListener(DRMContentListener listener) {
        this.contentListener = listener;
    }

    @Override
    public DRMContentListener getDRMContentListener() {
        return contentListener;
    }

    @Override
    public void setSubtitleTrack(SubtitleTrack track) {
        // The sideloaded manager is told of every choice, NO_SUBTITLE_TRACK included, so it can
        // switch its own tracks off.
        this.subtitleTrack = track != null ? track : NO_SUBTITLE_TRACK;
        sideloadedSubtitles.setCurrentTrack(this.subtitleTrack);
    }

    @Override
    public SubtitleTrack getSubtitleTrack() {
        return subtitleTrack;
    }

    public void setAudioTrack(AudioTrack track) {
        this.audioTrack = track;
    }

    @Override
    public UUID getSessionID() {
        return sessionId;
    }

    @Override
    public void setSessionID(UUID sessionID) {
        this.sessionId = sessionID;
    }

    @Override
    public Map<String, Object> getDRMContentSessionStore() {
        return sessionStore;
    }

    //endregion

    //region rights

    @Override
    public DRMRights getDRMRights() {
        // Unprotected content always reports valid rights without asking the native store.
        if (!isProtected()) {
            return new DRMRights(DRMRights.DRMRightsType.VALID);
        }
        // A new object on every call, from a live native lookup by key id. The native store
        // reports only valid or no rights here.
        return new DRMRights(DRMAgentNativeBridge.hasLicense(keyId) ? DRMRights.DRMRightsType.VALID : DRMRights.DRMRightsType.NO_RIGHTS);
    }

    @Override
    public DRMRights getCachedDRMRights() {
        // There is no separate cache; this is the same live lookup as getDRMRights.
        return getDRMRights();
    }

    @Override
    public void deleteRights() {
        // Without a key id there are no stored rights to delete.
        if (keyId != null) {
            DRMAgentNativeBridge.deleteRights(keyId);
        }
    }

    @Override
    public void setCustomData(String customData) {
        this.customData = customData;
    }

    @Override
    public String getMetaData(DRMMetaData metaDataKey) {
        // Only CONTENT_ID is answered, with the key id; every other key gives null.
        return metaDataKey == DRMMetaData.CONTENT_ID ? keyId : null;
    }

    String getKeyId() {
        return keyId;
    }

    /** The override when one is set, else the licence server named in the content's header. */
    URL getLicenseAcquisitionURL() {
        // Example: with no override and a header LA_URL, the header's URL is used. With neither,
        // the result is null. A malformed URL becomes an INVALID_PARAMETER error.
        String url = laUrlOverride != null ? laUrlOverride : headerLaUrl;
        try {
            return url != null ? new URL(url) : null;
        } catch (IOException e) {
            throw new DRMAgentException("Invalid licence server URL " + url, DRMError.INVALID_PARAMETER, e);
        }
    }

    @Override
    public byte[] retrieveChallenge() {
        if (!isProtected()) {
            throw new DRMAgentException("Content is not protected", DRMError.INVALID_STATE);
        }
        // The challenge is built natively from the key id, the agent's PlayReady device id and any
        // custom data.
        return DRMAgentNativeBridge.generateLicenseChallenge(keyId, agent.getPlayReadyDeviceID().toString(), customData);
    }

    @Override
    public byte[] retrieveChallenge(String inputLicenseURL) {
        // The override is stored before the challenge, and it stays for later challenges and
        // acquisitions.
        setLaUrlOverride(inputLicenseURL);
        return retrieveChallenge();
    }

    @Override
    public void setLaUrlOverride(String laUrlOverride) {
        this.laUrlOverride = laUrlOverride;
    }

    @Override
    public boolean isProtected() {
        // Both conditions are needed: PlayReady content whose manifest gave no key id is treated
        // as clear.
        return scheme == DRMScheme.PLAYREADY && keyId != null;
    }

    //endregion

    //region description

    @Override
    public boolean isLive() {
        return live;
    }

    public long getDuration() {
        return durationMs;
    }

    @Override
    public URI getOriginalContentURI() {
        return uri;
    }

    @Override
    public DRMContentState getDRMContentState() {
        return state;
    }

    @Override
    public String getContentType() {
        // Only HLS uses the agent's content-type constant; MP4, PIFF and anything else report
        // video/mp4.
        switch (format) {
            case HTTP_LIVE_STREAMING: return DRMContentType.DRM_MIMETYPE_M3U8_APPLE.getContentType();
            case SMOOTH_STREAMING: return "application/vnd.ms-sstr+xml";
            case MPEG_DASH: return "application/dash+xml";
            default: return "video/mp4";
        }
    }

    @Override
    public DRMScheme getDRMScheme() {
        return scheme;
    }

    @Override
    public DRMContentFormat getDRMContentFormat() {
        return format;
    }

    /** The parsed manifest; a single-resource content has the empty manifest's default tracks. */
    @Override
    public MediaManifest getMediaManifest() {
        // A new manifest view on each call. It returns this content's own lists, not copies, so
        // later track changes show through it.
        return new BaseMediaManifest() {
            @Override
            protected List<AudioTrack> createAudioTracks() {
                return audioTracks;
            }

            @Override
            protected List<VideoQualityLevel> createVideoQualityLevels() {
                return videoQualityLevels;
            }

            @Override
            protected List<SubtitleTrack> createSubtitleTracks() {
                return manifestSubtitleTracks;
            }

            @Override
            public boolean isLive() {
                return live;
            }

            @Override
            public long getDuration() {
                return durationMs;
            }

            @Override
            public long getDVRWindowSize() {
                // For live content the whole known duration is the DVR window.
                return live ? durationMs : 0;
            }

            @Override
            public long getStartTimestamp() {
                return 0;
            }

            @Override
            public int getTimeScale() {
                // Every duration here is in milliseconds, hence the scale of 1000.
                return 1000;
            }
        };
    }

    @Override
    public List<VideoQualityLevel> getVideoQualityLevels() {
        // A read-only view; the levels are fixed once the constructor ends.
        return Collections.unmodifiableList(videoQualityLevels);
    }

    @Override
    public boolean hasMultipleVideoQualityLevels() {
        return videoQualityLevels.size() > 1;
    }

    @Override
    public List<VideoQualityLevel> getSelectedVideoQualityLevels() {
        // Returned directly, so changes made by the caller alter the selection.
        return selectedVideoQualityLevels;
    }

    @Override
    public void setVideoQualityLevels(List<VideoQualityLevel> selected) {
        // An empty selection is refused so that index 0 always exists for enableDownloadAndPlay.
        if (selected == null || selected.isEmpty()) {
            throw new DRMAgentException("At least one video quality level must be selected", DRMError.INVALID_PARAMETER);
        }
        // Copied so later changes to the caller's list do not affect the selection.
        this.selectedVideoQualityLevels = new ArrayList<VideoQualityLevel>(selected);
    }

    @Override
    public void setMediaManifestUpdateListener(MediaManifest.MediaManifestUpdateListener listener) {
        this.manifestUpdateListener = listener;
    }

    @Override
    public List<AudioTrack> getAudioTracks() {
        return Collections.unmodifiableList(audioTracks);
    }

    @Override
    public AudioTrack getAudioTrack() {
        return audioTrack;
    }

    @Override
    public AudioQualityLevel getAudioQualityLevel() {
        // Tracks without levels, such as HLS ones or DEFAULT_AUDIO_TRACK, give the default level;
        // otherwise the track's first level is used.
        return audioTrack.getAudioQualityLevels().isEmpty() ? DEFAULT_AUDIO_QUALITY_LEVEL : audioTrack.getAudioQualityLevels().get(0);
    }

    /** The manifest's text tracks, then the sideloaded ones, in one order for content and player. */
    @Override
    public List<SubtitleTrack> getSubtitleTracks() {
        // A new list on each call: manifest tracks first, so their positions do not shift when
        // sideloaded tracks are added.
        List<SubtitleTrack> tracks = new ArrayList<SubtitleTrack>(manifestSubtitleTracks);
        tracks.addAll(subtitleRegistry.getActiveTracks());
        return tracks;
    }

    @Override
    public SideloadedSubtitleManager getSideloadedSubtitleManager() {
        return sideloadedSubtitles;
    }

    @Override
    public void release() {
        // The download is only interrupted, not waited for, so its thread can still be running
        // when the state turns RELEASED.
        cancelDownload();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Set last, so the listener hears of the release after the player is gone.
        setState(DRMContentState.RELEASED);
    }

    private void setState(DRMContentState newState) {
        // The listener is called on the caller's thread, which is the download thread for
        // DOWNLOADING and OPENED changes.
        state = newState;
        if (contentListener != null) {
            contentListener.stateChanged(this, newState);
        }
    }

    //endregion

    //region download and play

    @Override
    public void setDownloadEventListener(DownloadManager.DownloadEventListener listener) {
        this.downloadEventListener = listener;
    }

    @Override
    public DownloadManager.DownloadEventListener getDownloadEventListener() {
        return downloadEventListener;
    }

    @Override
    public UUID enableDownloadAndPlay(DownloadAndPlayRequest request) throws DRMAgentException {
        // Live content has no end, so there is no fixed fragment list to plan.
        if (live) {
            throw new DRMAgentException("A live content cannot be downloaded", DRMError.NOT_SUPPORTED);
        }
        // The request is filled in place. With no level chosen it takes the first selected one,
        // which setVideoQualityLevels guarantees exists.
        if (request.mVideoQualityLevel == null) {
            request.mVideoQualityLevel = selectedVideoQualityLevels.get(0);
        }
        this.downloadAndPlayRequest = request;
        // A name-based UUID of the URI, the same derivation as getCacheDir, so the id and the
        // directory name match and stay the same for one URI across runs.
        this.downloadAndPlayId = UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8));
        return downloadAndPlayId;
    }

    @Override
    public boolean isDownloadAndPlay() {
        return downloadAndPlayRequest != null;
    }

    @Override
    public UUID getDownloadAndPlayIdentifier() {
        return downloadAndPlayId;
    }

    File getCacheDir() {
        // The directory sits under the agent's cache path and is named by the URI's name-based
        // UUID.
        return new File(agent.getContentCachePath(), UUID.nameUUIDFromBytes(uri.toString().getBytes(StandardCharsets.UTF_8)).toString());
    }

    /** The fragments the download takes: the chosen video level's, then each chosen audio and subtitle track's. */
    private List<Segment> plannedSegments() {
        List<Segment> planned = new ArrayList<Segment>();
        // The order here fixes the file indices: video first, then audio, then subtitles. A
        // resumed download must plan the same list, or existing s<i> files stand for different
        // fragments.
        List<Segment> video = segments.get(downloadAndPlayRequest.mVideoQualityLevel.mBitRate);
        if (video != null) {
            planned.addAll(video);
        }
        // Tracks without fragments, such as HLS audio or DEFAULT_AUDIO_TRACK, add nothing.
        for (Object track : new ArrayList<Object>(downloadAndPlayRequest.mAudioTracks)) {
            if (segments.containsKey(track)) {
                planned.addAll(segments.get(track));
            }
        }
        for (SubtitleTrack track : downloadAndPlayRequest.mSubtitleTracks) {
            if (segments.containsKey(track)) {
                planned.addAll(segments.get(track));
            }
        }
        return planned;
    }

    /**
     * Downloads what is not yet cached on a thread of its own, telling the listener of each
     * fragment (counts of fragments, seconds of video). A cancel stops it after the fragment in
     * hand; the cache keeps what was done, so the next download goes on from there.
     */
    synchronized void startDownload() {
        // Needs enableDownloadAndPlay first, because the plan reads its request. Only one run is
        // allowed at a time, guarded by the object lock.
        if (downloadThread != null) {
            throw new DRMAgentException("Download already running", DRMError.INVALID_STATE);
        }
        final File dir = getCacheDir();
        // The plan and the video list are taken now, so later changes to the request do not affect
        // this run.
        final List<Segment> planned = plannedSegments();
        final List<Segment> video = segments.get(downloadAndPlayRequest.mVideoQualityLevel.mBitRate);
        // Set on the calling thread before the worker starts, so callers see DOWNLOADING right
        // away.
        setState(DRMContentState.DOWNLOADING);
        downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int done = 0;
                long videoMs = 0;
                // The listener is read once, so replacing it mid-download does not redirect this
                // run's events.
                DownloadManager.DownloadEventListener listener = downloadEventListener;
                try {
                    dir.mkdirs();
                    // Manifest and info are written first. The info records the planned count that
                    // the integrity check compares with later.
                    writeCacheInfo(dir);
                    // Files already present count as done. Example: with s0 to s4 present and
                    // three of them 2000 ms video fragments, started reports 5 done and 6 seconds.
                    for (int i = 0; i < planned.size(); i++) {
                        if (new File(dir, "s" + i).exists()) {
                            done++;
                            videoMs += video != null && video.contains(planned.get(i)) ? planned.get(i).durationMs : 0;
                        }
                    }
                    if (listener != null) {
                        listener.started(DRMContentImpl.this, done, planned.size(), (int) (videoMs / 1000));
                    }
                    // Interruption is checked once per fragment, so a cancel takes effect only
                    // after the fragment in hand is written.
                    for (int i = 0; i < planned.size(); i++) {
                        if (Thread.currentThread().isInterrupted()) {
                            if (listener != null) {
                                listener.stopped(DRMContentImpl.this, done, planned.size(), (int) (videoMs / 1000));
                            }
                            return;
                        }
                        File file = new File(dir, "s" + i);
                        if (file.exists()) {
                            continue;
                        }
                        Segment segment = planned.get(i);
                        // Data goes to a .part file first, so s<i> exists only once it is
                        // complete, and countFragments never counts a partial one.
                        File part = new File(dir, "s" + i + ".part");
                        try (InputStream in = open(segment.url, HTTPConnectionHelper.RequestType.MEDIA_SEGMENT);
                             OutputStream out = new FileOutputStream(part)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) > 0; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        // Moving the file into place is what marks the fragment as done.
                        if (!part.renameTo(file)) {
                            throw new DRMAgentException("Cannot write " + file, DRMError.IO_FILE_WRITE_ERROR);
                        }
                        done++;
                        videoMs += video != null && video.contains(segment) ? segment.durationMs : 0;
                        if (listener != null) {
                            listener.segmentDownloaded(DRMContentImpl.this, i, done, planned.size(), (int) (videoMs / 1000));
                        }
                    }
                    // The marker that switches openDescriptor to the cache and makes
                    // getDRMCacheInfo report COMPLETE.
                    new File(dir, "complete").createNewFile();
                    if (listener != null) {
                        listener.complete(DRMContentImpl.this, planned.size(), (int) (videoMs / 1000));
                    }
                } catch (DRMAgentException e) {
                    DRMAgentLogger.e(LOG_TAG, "Download failed: " + e.getMessage(), e);
                    if (listener != null) {
                        listener.error(DRMContentImpl.this, e.getDRMError());
                    }
                } catch (IOException e) {
                    DRMAgentLogger.e(LOG_TAG, "Download failed: " + e.getMessage(), e);
                    if (listener != null) {
                        // An I/O failure is blamed on a full disk only when no free space is left;
                        // any other I/O failure is reported as a network error.
                        listener.error(DRMContentImpl.this, dir.getFreeSpace() == 0 ? DRMError.IO_FILE_RESOURCE_FULL_ERROR : DRMError.IO_NETWORK_ERROR);
                    }
                } finally {
                    // Cleared under the same lock startDownload uses, so a new start sees a
                    // consistent value.
                    synchronized (DRMContentImpl.this) {
                        downloadThread = null;
                    }
                    // Only a download still in progress returns to OPENED; a RELEASED state set
                    // meanwhile is kept.
                    if (state == DRMContentState.DOWNLOADING) {
                        setState(DRMContentState.OPENED);
                    }
                }
            }
        }, "DownloadAndPlay");
        downloadThread.start();
    }

    /** Stops a running download; it reports stopped once the fragment in hand is written. */
    synchronized void cancelDownload() {
        // Only asks the thread to stop; nothing here waits for it to finish.
        if (downloadThread != null) {
            downloadThread.interrupt();
        }
    }

    /** The manifest and the chosen level and tracks, kept beside the fragments. */
    private void writeCacheInfo(File dir) throws IOException {
        // The manifest is fetched again from its URL on each start, not from the cache. MP4 and
        // PIFF have none, since their media is fragment s0.
        if (format != DRMContentFormat.MP4 && format != DRMContentFormat.PIFF) {
            try (InputStream in = open(uri.toURL(), HTTPConnectionHelper.RequestType.MEDIA_DESCRIPTOR);
                 OutputStream out = new FileOutputStream(new File(dir, "manifest"))) {
                out.write(DRMAgentNativeBridge.readBytes(in));
            }
        }
        Properties info = new Properties();
        info.setProperty("bitrate", String.valueOf(downloadAndPlayRequest.mVideoQualityLevel.mBitRate));
        // The planned count written here is what performCacheIntegrityCheck compares the s<i>
        // files against.
        info.setProperty("segments", String.valueOf(plannedSegments().size()));
        try (OutputStream out = new FileOutputStream(new File(dir, "info"))) {
            info.store(out, null);
        }
    }

    @Override
    public boolean hasCachedData() {
        // Any file at all counts, info and manifest included, so a download that started but saved
        // no fragment still reports cached data.
        String[] files = getCacheDir().list();
        return files != null && files.length > 0;
    }

    @Override
    public boolean clearCachedData() {
        // The download is cancelled first, and its thread is not waited for before the tree is
        // deleted.
        cancelDownload();
        return DRMAgentImpl.deleteTree(getCacheDir());
    }

    /** With validation, a cache that says complete must hold every planned fragment. */
    @Override
    public boolean performCacheIntegrityCheck(boolean shouldValidate) {
        DRMCacheInfo info = getDRMCacheInfo();
        // Passes when not validating, when there is no cache, or when the cache is not complete. A
        // missing segments property gives -1, which never matches a count. Example: 40 planned
        // with 39 s<i> files fails.
        return !shouldValidate || info == null || info.getDRMCacheState() != DRMCacheState.COMPLETE
                || countFragments(getCacheDir()) == Integer.parseInt(readCacheInfo().getProperty("segments", "-1"));
    }

    private Properties readCacheInfo() {
        Properties info = new Properties();
        try (InputStream in = new java.io.FileInputStream(new File(getCacheDir(), "info"))) {
            // Properties.store writes ISO 8859-1, so reading with the same charset gives the same
            // values back. A missing file leaves the properties empty, and callers fall back to
            // their defaults.
            info.load(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            DRMAgentLogger.w(LOG_TAG, "No cache info for " + uri);
        }
        return info;
    }

    private static int countFragments(File dir) {
        int count = 0;
        String[] files = dir.list();
        for (String name : files != null ? files : new String[0]) {
            // Only exact s<digits> names count, which leaves out .part files and the manifest,
            // info and complete files.
            count += name.matches("s\\d+") ? 1 : 0;
        }
        return count;
    }

    @Override
    public DRMCacheInfo getDRMCacheInfo() {
        final File dir = getCacheDir();
        if (!hasCachedData()) {
            return null;
        }
        Properties info = readCacheInfo();
        // A cache without info gives bitrate 0. The level then stays SINGLE_VIDEO_QUALITY_LEVEL
        // unless a level has bitrate 0.
        int bitrate = Integer.parseInt(info.getProperty("bitrate", "0"));
        VideoQualityLevel cachedLevel = SINGLE_VIDEO_QUALITY_LEVEL;
        // The last level whose bitrate matches wins; with none matching, the single level is
        // reported.
        for (VideoQualityLevel level : videoQualityLevels) {
            cachedLevel = level.mBitRate == bitrate ? level : cachedLevel;
        }
        int fragments = countFragments(dir);
        // COMPLETE needs the marker, PARTIAL needs at least one fragment file, and anything else
        // is NONE.
        DRMCacheState cacheState = new File(dir, "complete").exists() ? DRMCacheState.COMPLETE : fragments > 0 ? DRMCacheState.PARTIAL : DRMCacheState.NONE;
        long cachedMs = 0;
        // Video fragments come first in the plan, so video fragment i is file s<i>. Example: 30
        // fragments of 2000 ms with s0 to s9 present gives 20000 ms.
        List<Segment> video = segments.get(bitrate);
        for (int i = 0; video != null && i < video.size(); i++) {
            cachedMs += new File(dir, "s" + i).exists() ? video.get(i).durationMs : 0;
        }
        // The reported tracks are all of the content's tracks, not only those chosen for download.
        return new DRMCacheInfo(uri, dir.getName(), cacheState, cachedLevel, audioTracks, manifestSubtitleTracks, durationMs, cachedMs,
                sizeOf(dir), dir.lastModified(), new DRMCacheInfo.CalculateCachedSizeCallback() {
                    @Override
                    public long calculate(String cacheName) {
                        return sizeOf(dir);
                    }
                });
    }

    private static long sizeOf(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        // Sums only the directory's direct entries; subdirectories are not descended into.
        for (File file : files != null ? files : new File[0]) {
            size += file.length();
        }
        return size;
    }

    //endregion
}
