package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses MicroDVD (.sub) subtitles.
 *
 * Format: {start_frame}{end_frame}{flags}optional_text
 */
public final class SubParser {

    private static String logTag = "SUBParser";

    /**
     * Parses an array of MicroDVD bytes into a list of Subtitle instances.
     *
     * @param subData     The MicroDVD subtitle bytes to parse
     * @param frameOffset Offset added to the start and the end of each subtitle.
     * @return The parsed subtitles, or {@code null} if there are none
     * @throws Exception
     */
    public static ArrayList<Subtitle> parse(final byte[] subData, final long frameOffset) throws Exception {
        // This matches two frame numbers in braces, then optional style blocks in braces, then the
        // rest of the line as text. Since ".+" needs at least one character, lines with no text
        // produce no subtitle.
        final String MICRODVD_REGEX = "\\{(\\d+)\\}\\{(\\d+)\\}(?:\\{[^\\}]*\\})*(.+)$";
        String subString;

        if (subData == null) {
            return null;
        }

        // One line = one subtitle
        final Pattern pattern = Pattern.compile(MICRODVD_REGEX, Pattern.MULTILINE);

        switch (TextEncoding.detect(subData)) {
        case UTF16_BE:
        case UTF16_LE:
            subString = new String(subData, "UTF-16");
            break;
        case UTF32_BE:
        case UTF32_LE:
            subString = new String(subData, "UTF-32");
            break;
        case UTF8:
            subString = new String(subData, "UTF-8");
            break;
        default:
            subString = new String(subData);
        }

        final Matcher matcher = pattern.matcher(subString);
        final ArrayList<Subtitle> parsedSubtitles = new ArrayList<Subtitle>();

        while (matcher.find()) {
            Subtitle subtitle;

            // Frames are assumed to last 40ms (25 frames per second)
            final double frameDuration = 40.0;
            // Frame 100 maps to 4000 ms. frameOffset is added after the conversion, so it is in
            // milliseconds, not frames.
            final int startAt = (int)(Integer.parseInt(matcher.group(1)) * frameDuration) + (int)frameOffset;
            final int endAt = (int)(Integer.parseInt(matcher.group(2)) * frameDuration) + (int)frameOffset;

            subtitle = new Subtitle(new Interval(startAt, endAt),
                    matcher.group(3).replaceAll("\\{.*?\\}", "").replaceAll("\\|", "\r\n"));

            parsedSubtitles.add(subtitle);

            if (DRMAgentLogger.isLoggableV()) {
                DRMAgentLogger.v(logTag, "Adding subtitle: " + subtitle);
            }
        }

        // No matching lines gives null rather than an empty list.
        return (parsedSubtitles.isEmpty() ? null : parsedSubtitles);
    }
}
