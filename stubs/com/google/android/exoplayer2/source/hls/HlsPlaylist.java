// Part of the ExoPlayer 2.5 stand-in (ExoPlayer's source.hls.playlist classes): an HLS playlist, master (variants
// and renditions) or media (segments), read from its text.
package com.google.android.exoplayer2.source.hls;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class HlsPlaylist {

    private static final Pattern ATTRIBUTE = Pattern.compile("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)");

    /** A variant stream or a rendition: its resolved URL (null for one muxed into the variants) and attributes. */
    static final class Entry {

        final String url;
        final Map<String, String> attributes;

        Entry(String url, Map<String, String> attributes) {
            this.url = url;
            this.attributes = attributes;
        }
    }

    final boolean isMaster;
    final List<Entry> variants = new ArrayList<>();
    final List<Entry> renditions = new ArrayList<>();
    /** Media playlist: the segment URLs and their durations (us), and whether the list is complete. */
    final List<String> segmentUrls = new ArrayList<>();
    final List<Long> segmentDurationsUs = new ArrayList<>();
    boolean hasEndTag;

    private HlsPlaylist(boolean isMaster) {
        this.isMaster = isMaster;
    }

    long durationUs() {
        long total = 0;
        for (long duration : segmentDurationsUs) {
            total += duration;
        }
        return total;
    }

    static HlsPlaylist parse(String baseUrl, InputStream in) throws IOException {
        List<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            line = line.trim();
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Input does not start with the #EXTM3U header");
        }
        boolean master = false;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF")) {
                master = true;
            }
        }
        HlsPlaylist playlist = new HlsPlaylist(master);
        Map<String, String> pending = null;
        long pendingDurationUs = -1;
        // Tags other than those handled below, such as #EXT-X-KEY and #EXT-X-BYTERANGE, are
        // ignored in this stub, unlike ExoPlayer's playlist parser, which reads them into the
        // media playlist.
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pending = attributes(line);
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                Map<String, String> attributes = attributes(line);
                String uri = attributes.get("URI");
                playlist.renditions.add(new Entry(uri == null ? null : resolve(baseUrl, uri), attributes));
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring(8);
                int comma = value.indexOf(',');
                pendingDurationUs = (long) (Double.parseDouble(comma == -1 ? value : value.substring(0, comma)) * 1000000);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                playlist.hasEndTag = true;
            } else if (!line.startsWith("#")) {
                String url = resolve(baseUrl, line);
                if (master && pending != null) {
                    playlist.variants.add(new Entry(url, pending));
                    pending = null;
                } else if (!master && pendingDurationUs >= 0) {
                    playlist.segmentUrls.add(url);
                    playlist.segmentDurationsUs.add(pendingDurationUs);
                    pendingDurationUs = -1;
                }
            }
        }
        return playlist;
    }

    private static Map<String, String> attributes(String line) {
        Map<String, String> attributes = new HashMap<>();
        Matcher m = ATTRIBUTE.matcher(line.substring(line.indexOf(':') + 1));
        while (m.find()) {
            String value = m.group(2);
            if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            attributes.put(m.group(1), value);
        }
        return attributes;
    }

    private static String resolve(String base, String reference) {
        try {
            return URI.create(base).resolve(reference).toString();
        } catch (IllegalArgumentException e) {
            return reference;
        }
    }

    static boolean isYes(Map<String, String> attributes, String name) {
        return TextUtils.equals("YES", attributes.get(name));
    }
}
