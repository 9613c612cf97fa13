// Part of the ExoPlayer 2.5 stand-in (ExoPlayer has a decoder per format): reads WebVTT, SubRip and TTML
// caption files into timed text entries.
package com.google.android.exoplayer2.text;

import android.util.Xml;

import com.google.android.exoplayer2.util.MimeTypes;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SubtitleParser {

    static final class Entry {

        final long startMs;
        final long endMs;
        final String text;

        Entry(long startMs, long endMs, String text) {
            this.startMs = startMs;
            this.endMs = endMs;
            this.text = text;
        }
    }

    private static final Pattern CUE_TIMING = Pattern.compile(
            "^\\s*((?:\\d+:)?\\d+:\\d+[.,]\\d+)\\s+-->\\s+((?:\\d+:)?\\d+:\\d+[.,]\\d+)");
    private static final Pattern TTML_CLOCK = Pattern.compile("^(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)$");
    private static final Pattern TTML_OFFSET = Pattern.compile("^(\\d+(?:\\.\\d+)?)(h|m|s|ms)$");

    private SubtitleParser() {
    }

    /** The entries of a caption file in the given MIME type; none for a type it cannot read. */
    static List<Entry> parse(String mimeType, byte[] data) {
        if (MimeTypes.TEXT_VTT.equals(mimeType) || MimeTypes.APPLICATION_SUBRIP.equals(mimeType)) {
            return parseTimedBlocks(new String(data, StandardCharsets.UTF_8));
        } else if (MimeTypes.APPLICATION_TTML.equals(mimeType)) {
            return parseTtml(data);
        }
        return new ArrayList<>();
    }

    /** WebVTT and SubRip: a timing line "start --> end", then text lines up to a blank line. */
    private static List<Entry> parseTimedBlocks(String content) {
        List<Entry> entries = new ArrayList<>();
        String[] lines = content.replace("\r\n", "\n").replace('\r', '\n').split("\n");
        for (int i = 0; i < lines.length; i++) {
            Matcher m = CUE_TIMING.matcher(lines[i]);
            if (!m.find()) {
                continue;
            }
            StringBuilder text = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                i++;
                // Every tag is removed, so <b>, <i> and <u> leave plain text, where ExoPlayer's
                // WebVTT and SubRip decoders turn them into styling spans.
                text.append(text.length() == 0 ? "" : "\n").append(lines[i].replaceAll("<[^>]*>", ""));
            }
            entries.add(new Entry(parseClock(m.group(1)), parseClock(m.group(2)), text.toString()));
        }
        return entries;
    }

    /** "hh:mm:ss.mmm", "mm:ss.mmm" or SubRip's "hh:mm:ss,mmm". */
    private static long parseClock(String time) {
        String[] parts = time.replace(',', '.').split(":");
        double seconds = 0;
        for (String part : parts) {
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return Math.round(seconds * 1000);
    }

    /** TTML: each p element with begin and end (clock "hh:mm:ss.fff" or an offset like "1.5s"). */
    private static List<Entry> parseTtml(byte[] data) {
        List<Entry> entries = new ArrayList<>();
        // Any parse fault is caught below, where ExoPlayer's TtmlDecoder throws a
        // SubtitleDecoderException.
        try {
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(new ByteArrayInputStream(data), null);
            long begin = -1;
            long end = -1;
            StringBuilder text = null;
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event == XmlPullParser.START_TAG && "p".equals(xpp.getName())) {
                    // Only begin and end on the p itself are read. A dur attribute, times
                    // inherited from a parent div or body, and frame or tick values are all
                    // handled by ExoPlayer's TtmlDecoder, but here they give -1, so such a p is
                    // dropped at the end check.
                    begin = parseTtmlTime(xpp.getAttributeValue(null, "begin"));
                    end = parseTtmlTime(xpp.getAttributeValue(null, "end"));
                    text = new StringBuilder();
                } else if (event == XmlPullParser.START_TAG && "br".equals(xpp.getName()) && text != null) {
                    text.append('\n');
                } else if (event == XmlPullParser.TEXT && text != null) {
                    text.append(xpp.getText().trim());
                } else if (event == XmlPullParser.END_TAG && "p".equals(xpp.getName()) && text != null) {
                    if (begin >= 0 && end > begin) {
                        entries.add(new Entry(begin, end, text.toString()));
                    }
                    text = null;
                }
            }
        } catch (Exception e) {
            // An unreadable file shows the entries read before the fault.
        }
        return entries;
    }

    private static long parseTtmlTime(String time) {
        if (time == null) {
            return -1;
        }
        Matcher clock = TTML_CLOCK.matcher(time.trim());
        if (clock.matches()) {
            return Math.round((Long.parseLong(clock.group(1)) * 3600 + Long.parseLong(clock.group(2)) * 60
                    + Double.parseDouble(clock.group(3))) * 1000);
        }
        Matcher offset = TTML_OFFSET.matcher(time.trim());
        if (offset.matches()) {
            double value = Double.parseDouble(offset.group(1));
            switch (offset.group(2)) {
                case "h":
                    return Math.round(value * 3600000);
                case "m":
                    return Math.round(value * 60000);
                case "s":
                    return Math.round(value * 1000);
                default:
                    return Math.round(value);
            }
        }
        return -1;
    }
}
