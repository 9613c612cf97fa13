package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the raw bytes to generate later human-readable subtitles.
 */
public final class SrtParser {

    private static String logTag = "SRTParser";
    public static final Pattern digitPattern = Pattern.compile("\\d+");
    /**
     * An optional first line, such as a cue number, is allowed before the timing line. Hours are
     * optional, and either a comma or a dot separates milliseconds. DOTALL lets group 3 take all
     * remaining lines of the block as text.
     */
    public static final Pattern timingPattern = Pattern.compile("(?:^.*$)?((?:\\d+:)?\\d+:\\d+(?:,|\\.)\\d+) --> ((?:\\d+:)?\\d+:\\d+(?:,|\\.)\\d+).*?$(.*)", Pattern.MULTILINE | Pattern.DOTALL);

    /**
     * Parses an array of SubRip bytes into a list of Subtitle instances.
     *
     * @param srtData  The SubRip bytes, or {@code null}
     * @param startsAt Offset added to every subtitle timestamp
     * @return The parsed subtitles, or {@code null} if no data was given
     * @throws Exception
     */
    public static List<Subtitle> parse(final byte[] srtData, final long startsAt) throws Exception {
        String srtString;
        ArrayList<Subtitle> parsedSubtitles = null;

        // Null input gives null, but input with no matching cues gives an empty list.
        if (srtData == null) {
            return null;
        }

        switch (TextEncoding.detect(srtData)) {
            case UTF16_BE:
            case UTF16_LE:
                srtString = new String(srtData, "UTF-16");
                break;
            case UTF32_BE:
            case UTF32_LE:
                srtString = new String(srtData, "UTF-32");
                break;
            case UTF8:
                srtString = new String(srtData, "UTF-8");
                break;
            default:
                // Without a detected Unicode encoding, the platform default charset is used.
                srtString = new String(srtData);
        }

        // Blocks are split on two or more line breaks, allowing whitespace-only lines between
        // cues.
        final String[] subtitleBlocks = srtString.split("(\\r?\\n\\s*){2,}");

        parsedSubtitles = new ArrayList<Subtitle>();

        for (int index = 0; index < subtitleBlocks.length; index++) {
            final String block = subtitleBlocks[index];

            final Matcher matcher = timingPattern.matcher(block);

            // Blocks without a timing line are skipped silently.
            if (matcher.find()) {
                Subtitle subtitle = null;
                // Timestamps are in milliseconds, and startsAt is truncated to int before being
                // added.
                final int timeStampFrom = parseTimestamp(matcher.group(1)) + (int) startsAt;
                final int timeStampTo = parseTimestamp(matcher.group(2)) + (int) startsAt;
                // Markup tags are stripped and "|" becomes a CRLF line break.
                subtitle = new Subtitle(new Interval(timeStampFrom, timeStampTo), matcher.group(3).replaceAll("(?s)<.*?>", "").replaceAll("\\|", "\r\n").trim());
                parsedSubtitles.add(subtitle);

                if (DRMAgentLogger.isLoggableV()) {
                    DRMAgentLogger.v(logTag, "Adding subtitle: " + subtitle);
                }
            }
        }

        return parsedSubtitles;
    }

    /**
     * Each number is weighted by its position: "00:01:02,500" gives 60000 + 2000 + 500 = 62500 ms.
     */
    private static int parseTimestamp(final String string) {
        final Matcher matcher = digitPattern.matcher(string);
        final int[] mpWeightOfElement = new int[] {
            1 * 1000 * 60 * 60, // 1h = 60mn * 60s * 1000ms
            1 * 1000 * 60, // 1mn = 60s * 1000ms
            1 * 1000, // 1s = 1000ms
            1, // 1ms
        };
        int i = 0;
        int ms = 0;

        // A string shorter than 10 characters is read as having no hours, so "01:02,500" starts at
        // minutes.
        if (string.length() < 10) {
            i = 1/*skip hours*/;
        }

        while (matcher.find()) {
            ms += mpWeightOfElement[i++] * Integer.parseInt(matcher.group());
        }

        return ms;
    }
}
