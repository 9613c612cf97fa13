// Stand-in for ExoPlayer 2.5's source.hls.HlsMediaSource: an HLS stream. It loads the playlist (the variants as one
// video track group, audio and subtitle renditions as groups of their own), the duration from the first media
// playlist, the subtitle renditions whole (WebVTT), and the first segment of each selected variant or rendition.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaLoads;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.ParsingLoadable;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class HlsMediaSource implements MediaSource {

    private static final int MAX_SUBTITLE_BYTES = 4 * 1024 * 1024;

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;
    private final MediaLoads loads;
    /** The media playlist URL of each variant and rendition format. */
    private final Map<Format, String> playlistUrls = new IdentityHashMap<>();
    private final Map<Format, byte[]> subtitles = new IdentityHashMap<>();

    private HlsPlaylist playlist;
    private HlsPlaylist firstMediaPlaylist;
    private TrackGroupArray trackGroups;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
            AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        this.loads = new MediaLoads(eventHandler, eventListener);
    }

    private HlsPlaylist loadPlaylist(String url) throws IOException {
        return loads.loadManifest(new ParsingLoadable<>(dataSourceFactory.createDataSource(), Uri.parse(url),
                new ParsingLoadable.Parser<HlsPlaylist>() {
                    @Override
                    public HlsPlaylist parse(Uri uri, InputStream inputStream) throws IOException {
                        return HlsPlaylist.parse(uri.toString(), inputStream);
                    }
                }));
    }

    @Override
    public void prepareSource() throws IOException {
        playlist = loadPlaylist(manifestUri.toString());
        List<TrackGroup> groups = new ArrayList<>();
        if (!playlist.isMaster) {
            // Here the lone format of a media playlist gets an H.264 sample MIME type; ExoPlayer
            // instead wraps a media playlist in a one-variant master playlist whose container
            // format has no sample MIME type.
            Format format = new Format("0", MimeTypes.APPLICATION_M3U8, MimeTypes.VIDEO_H264, null, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, 0, null, null);
            playlistUrls.put(format, manifestUri.toString());
            groups.add(new TrackGroup(format));
            firstMediaPlaylist = playlist;
        } else {
            addVariants(groups);
            List<Format> audio = new ArrayList<>();
            List<Format> text = new ArrayList<>();
            for (HlsPlaylist.Entry rendition : playlist.renditions) {
                String type = rendition.attributes.get("TYPE");
                if ("AUDIO".equals(type) && rendition.url != null) {
                    audio.add(renditionFormat(rendition, MimeTypes.AUDIO_AAC));
                } else if ("SUBTITLES".equals(type) && rendition.url != null) {
                    Format format = renditionFormat(rendition, MimeTypes.TEXT_VTT);
                    text.add(format);
                    subtitles.put(format, loadSubtitles(rendition.url));
                }
            }
            if (!audio.isEmpty()) {
                groups.add(new TrackGroup(audio.toArray(new Format[0])));
            }
            if (!text.isEmpty()) {
                groups.add(new TrackGroup(text.toArray(new Format[0])));
            }
            if (!playlist.variants.isEmpty()) {
                firstMediaPlaylist = loadPlaylist(playlist.variants.get(0).url);
            }
        }
        trackGroups = new TrackGroupArray(groups.toArray(new TrackGroup[0]));
    }

    /** The variants as one group; audio-only variants are left out when there are video ones. */
    private void addVariants(List<TrackGroup> groups) {
        List<Format> video = new ArrayList<>();
        List<Format> audioOnly = new ArrayList<>();
        for (int i = 0; i < playlist.variants.size(); i++) {
            HlsPlaylist.Entry variant = playlist.variants.get(i);
            String codecs = variant.attributes.get("CODECS");
            String resolution = variant.attributes.get("RESOLUTION");
            String videoMimeType = null;
            String audioMimeType = null;
            if (codecs != null) {
                for (String codec : codecs.split(",")) {
                    String mimeType = MimeTypes.getMediaMimeType(codec);
                    if (MimeTypes.isVideo(mimeType) && videoMimeType == null) {
                        videoMimeType = mimeType;
                    } else if (MimeTypes.isAudio(mimeType) && audioMimeType == null) {
                        audioMimeType = mimeType;
                    }
                }
            }
            boolean isAudioOnly = videoMimeType == null && resolution == null && audioMimeType != null;
            int width = Format.NO_VALUE;
            int height = Format.NO_VALUE;
            if (resolution != null && resolution.contains("x")) {
                width = Integer.parseInt(resolution.substring(0, resolution.indexOf('x')));
                height = Integer.parseInt(resolution.substring(resolution.indexOf('x') + 1));
            }
            Format format = new Format(String.valueOf(i), MimeTypes.APPLICATION_M3U8,
                    isAudioOnly ? audioMimeType : videoMimeType != null ? videoMimeType : MimeTypes.VIDEO_H264, codecs,
                    parseInt(variant.attributes.get("BANDWIDTH")), width, height, Format.NO_VALUE, Format.NO_VALUE, 0,
                    null, null);
            playlistUrls.put(format, variant.url);
            (isAudioOnly ? audioOnly : video).add(format);
        }
        List<Format> kept = video.isEmpty() ? audioOnly : video;
        if (!kept.isEmpty()) {
            groups.add(new TrackGroup(kept.toArray(new Format[0])));
        }
    }

    private Format renditionFormat(HlsPlaylist.Entry rendition, String sampleMimeType) {
        int flags = (HlsPlaylist.isYes(rendition.attributes, "DEFAULT") ? C.SELECTION_FLAG_DEFAULT : 0)
                | (HlsPlaylist.isYes(rendition.attributes, "FORCED") ? C.SELECTION_FLAG_FORCED : 0)
                | (HlsPlaylist.isYes(rendition.attributes, "AUTOSELECT") ? C.SELECTION_FLAG_AUTOSELECT : 0);
        Format format = new Format(rendition.attributes.get("NAME"), MimeTypes.APPLICATION_M3U8, sampleMimeType, null,
                Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, Format.NO_VALUE, flags,
                rendition.attributes.get("LANGUAGE"), null);
        playlistUrls.put(format, rendition.url);
        return format;
    }

    /** The WebVTT segments of a subtitle rendition, one after another. */
    private byte[] loadSubtitles(String url) throws IOException {
        HlsPlaylist subtitlePlaylist = loadPlaylist(url);
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (String segment : subtitlePlaylist.segmentUrls) {
            // This stub keeps at most MAX_SUBTITLE_BYTES of subtitles in memory, each segment
            // being given only the budget left; ExoPlayer loads subtitle segments as chunks during
            // playback, with no such cap.
            if (all.size() >= MAX_SUBTITLE_BYTES) {
                break;
            }
            all.write(loads.loadMedia(dataSourceFactory.createDataSource(), new DataSpec(Uri.parse(segment)),
                    MAX_SUBTITLE_BYTES - all.size()));
            all.write('\n');
        }
        return all.toByteArray();
    }

    private static int parseInt(String value) {
        return value == null ? Format.NO_VALUE : Integer.parseInt(value.trim());
    }

    @Override
    public Timeline getTimeline() {
        boolean live = firstMediaPlaylist == null || !firstMediaPlaylist.hasEndTag;
        return new Timeline(live ? C.TIME_UNSET : firstMediaPlaylist.durationUs());
    }

    @Override
    public Object getManifest() {
        return playlist;
    }

    @Override
    public TrackGroupArray getTrackGroups() {
        return trackGroups;
    }

    @Override
    public void loadSelectedMedia(List<Format> selectedFormats) throws IOException {
        for (Format format : selectedFormats) {
            String url = playlistUrls.get(format);
            if (url == null || subtitles.containsKey(format)) {
                continue;
            }
            HlsPlaylist mediaPlaylist = url.equals(manifestUri.toString()) ? playlist : loadPlaylist(url);
            if (!mediaPlaylist.segmentUrls.isEmpty()) {
                // Only MediaLoads.MAX_INITIAL_BYTES of the first segment are requested here,
                // whereas ExoPlayer keeps loading whole segments, and refreshes live playlists, as
                // playback goes on.
                loads.loadMedia(dataSourceFactory.createDataSource(),
                        new DataSpec(Uri.parse(mediaPlaylist.segmentUrls.get(0))), MediaLoads.MAX_INITIAL_BYTES);
            }
        }
    }

    @Override
    public byte[] getSampleData(Format format) {
        return subtitles.get(format);
    }

    /**
     * The body is empty in this stub; ExoPlayer's HlsMediaSource releases its playlist tracker
     * here, which stops further playlist loads.
     */
    @Override
    public void releaseSource() {
    }
}
