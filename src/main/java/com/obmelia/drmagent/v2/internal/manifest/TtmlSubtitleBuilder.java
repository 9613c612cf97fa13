/*
 * Turns timed-text payloads carried in fragments into Subtitle objects. build passes the byte
 * range of each media-data fragment to parse, which walks the XML with a pull parser. Style
 * elements met outside a paragraph are kept by id. Each p opens a list of text fragments and a
 * stack of styles that spans push and pop, and the closing p emits one subtitle shifted by the
 * timestamp. time converts time expressions to ms using the frame and tick rates read from the tt
 * element, and readStyle merges inherited and referenced styles with the element's own attributes.
 */
package com.obmelia.drmagent.v2.internal.manifest;

import com.obmelia.drmagent.v2.internal.manifest.Mp4FragmentExtractor.SubtitleFragment;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Style;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.subtitles.TextFragment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.ByteArrayInputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds subtitles from TTML/DFXP documents: one subtitle per timed paragraph, its spans as
 * styled text fragments, a line break starting a new-line fragment.
 */
public final class TtmlSubtitleBuilder {

    /**
     * The tts attributes are looked up by this namespace URI rather than by prefix, so any prefix
     * the document binds to it works.
     */
    private static final String TTS = "http://www.w3.org/ns/ttml#styling";

    private TtmlSubtitleBuilder() {
    }

    /** The subtitles of each media-data fragment, shifted by timestamp (ms). */
    public static List<Subtitle> build(String trackName, List<SubtitleFragment> fragments, long timestamp) throws Exception {
        // Subtitles from all fragments accumulate into one list, in fragment order, and every one
        // is shifted by the same timestamp.
        List<Subtitle> subtitles = new ArrayList<Subtitle>();
        for (SubtitleFragment fragment : fragments) {
            if (fragment.type == Mp4FragmentExtractor.FragmentType.MEDIA_DATA) {
                // The stream covers only this fragment's offset and length within its shared data
                // array.
                parse(new ByteArrayInputStream(fragment.data, fragment.offset, fragment.length), timestamp, subtitles);
            }
        }
        return subtitles;
    }

    private static void parse(ByteArrayInputStream document, long timestamp, List<Subtitle> out) throws Exception {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        // Needed so that the lookups by URI for tts attributes and xml:id match; attribute() then
        // sees local names such as frameRate without their prefix.
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        // A null encoding lets the parser detect the document's encoding itself.
        parser.setInput(document, null);
        Map<String, Style> styles = new HashMap<String, Style>();
        // These are defaults used when the tt element gives no rates; they only matter for times
        // counted in frames or ticks.
        double frameRate = 30;
        double tickRate = 1;
        Deque<Style> styleStack = new ArrayDeque<Style>();
        // Null means the parser is outside any paragraph; span, br and text handling only run when
        // it is non-null, and style definitions are only read when it is null.
        List<TextFragment> fragments = null;
        long begin = 0, end = 0;
        boolean newLine = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if ("tt".equals(name)) {
                    String rate = attribute(parser, "frameRate");
                    frameRate = rate != null ? Double.parseDouble(rate) : frameRate;
                    rate = attribute(parser, "tickRate");
                    tickRate = rate != null ? Double.parseDouble(rate) : tickRate;
                } else if ("style".equals(name) && fragments == null) {
                    // The xml:id attribute is tried first, then any attribute whose local name is
                    // id; a later style with the same id replaces the earlier one.
                    String id = parser.getAttributeValue("http://www.w3.org/XML/1998/namespace", "id");
                    styles.put(id != null ? id : attribute(parser, "id"), readStyle(parser, styles, null));
                } else if ("p".equals(name)) {
                    // A missing begin reads as 0. end takes precedence over dur, and with neither
                    // the end equals the begin. For example, begin 00:00:01.000 with dur 2s gives
                    // 1000 to 3000.
                    begin = time(attribute(parser, "begin"), frameRate, tickRate);
                    String endValue = attribute(parser, "end");
                    String duration = attribute(parser, "dur");
                    end = endValue != null ? time(endValue, frameRate, tickRate) : begin + time(duration, frameRate, tickRate);
                    fragments = new ArrayList<TextFragment>();
                    newLine = false;
                    // Each paragraph starts from a stack holding only its own style, so nothing
                    // carries over from the previous paragraph.
                    styleStack.clear();
                    styleStack.push(readStyle(parser, styles, null));
                } else if ("span".equals(name) && fragments != null) {
                    // A span inherits the style on top of the stack, so nested spans accumulate
                    // styling; the matching end tag pops it.
                    styleStack.push(readStyle(parser, styles, styleStack.peek()));
                } else if ("br".equals(name) && fragments != null) {
                    // Only a flag is set here; the next non-blank text becomes a fragment that
                    // starts a new line, and the flag then clears.
                    newLine = true;
                }
            } else if (event == XmlPullParser.TEXT && fragments != null) {
                // Runs of whitespace, including newlines, collapse to one space. For example, "\n
                // Hello" becomes " Hello".
                String text = parser.getText().replaceAll("\\s+", " ");
                if (fragments.isEmpty() || newLine) {
                    // At the paragraph's first fragment or right after a br, the leading space is
                    // dropped, so " Hello" becomes "Hello".
                    text = text.replaceAll("^ ", "");
                }
                // Whitespace-only text, such as indentation between spans, adds no fragment and
                // leaves a pending line break for the next real text.
                if (!text.trim().isEmpty()) {
                    fragments.add(new TextFragment(text, styleStack.peek(), newLine));
                    newLine = false;
                }
            } else if (event == XmlPullParser.END_TAG) {
                // Spans outside a paragraph were never pushed, so they are only popped inside one.
                if ("span".equals(parser.getName()) && fragments != null) {
                    styleStack.pop();
                } else if ("p".equals(parser.getName()) && fragments != null) {
                    // The timestamp shift is applied here, when the subtitle is emitted. Setting
                    // fragments back to null closes the paragraph.
                    out.add(new Subtitle(new Interval(begin + timestamp, end + timestamp), fragments));
                    fragments = null;
                }
            }
        }
    }

    /**
     * Matches the local name only, whatever the namespace, and returns the first match or null.
     */
    private static String attribute(XmlPullParser parser, String name) {
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    /** The element's referenced style, overlaid on the parent's, overlaid with its own tts attributes. */
    private static Style readStyle(XmlPullParser parser, Map<String, Style> styles, Style parent) {
        Style style = new Style();
        // The parent is applied first and the referenced style second, so the referenced style's
        // set fields override the parent's. A null field in either leaves the earlier value, and
        // the element's own attributes below override both.
        for (Style base : new Style[] {parent, styles.get(attribute(parser, "style"))}) {
            if (base != null) {
                style.mFontStyle = base.mFontStyle != null ? base.mFontStyle : style.mFontStyle;
                style.mFontWeight = base.mFontWeight != null ? base.mFontWeight : style.mFontWeight;
                style.mTextDecoration = base.mTextDecoration != null ? base.mTextDecoration : style.mTextDecoration;
                style.mFontSize = base.mFontSize != null ? base.mFontSize : style.mFontSize;
                style.mFontFamily = base.mFontFamily != null ? base.mFontFamily : style.mFontFamily;
                style.mColor = base.mColor != null ? base.mColor : style.mColor;
                style.mBackgroundColor = base.mBackgroundColor != null ? base.mBackgroundColor : style.mBackgroundColor;
            }
        }
        String value;
        if ((value = parser.getAttributeValue(TTS, "fontStyle")) != null) {
            // Any value other than italic or oblique gives NORMAL.
            style.mFontStyle = "italic".equals(value) ? Style.FontStyle.ITALIC : "oblique".equals(value) ? Style.FontStyle.OBLIQUE : Style.FontStyle.NORMAL;
        }
        if ((value = parser.getAttributeValue(TTS, "fontWeight")) != null) {
            // Any value but bold, including numeric weights, gives NORMAL.
            style.mFontWeight = "bold".equals(value) ? Style.FontWeight.BOLD : Style.FontWeight.NORMAL;
        }
        if ((value = parser.getAttributeValue(TTS, "textDecoration")) != null) {
            List<Style.TextDecoration> decorations = new ArrayList<Style.TextDecoration>();
            // Unrecognised tokens are skipped. For example, "underline lineThrough" gives
            // [UNDERLINE, LINE_THROUGH], while "none" alone gives [NONE].
            for (String token : value.split("\\s+")) {
                switch (token) {
                    case "underline": decorations.add(Style.TextDecoration.UNDERLINE); break;
                    case "overline": decorations.add(Style.TextDecoration.OVERLINE); break;
                    case "lineThrough": decorations.add(Style.TextDecoration.LINE_THROUGH); break;
                    default: break;
                }
            }
            style.mTextDecoration = decorations.isEmpty() ? Arrays.asList(Style.TextDecoration.NONE) : decorations;
        }
        // Size, family and colours are kept as the raw attribute strings.
        style.mFontSize = (value = parser.getAttributeValue(TTS, "fontSize")) != null ? value : style.mFontSize;
        style.mFontFamily = (value = parser.getAttributeValue(TTS, "fontFamily")) != null ? value : style.mFontFamily;
        style.mColor = (value = parser.getAttributeValue(TTS, "color")) != null ? value : style.mColor;
        style.mBackgroundColor = (value = parser.getAttributeValue(TTS, "backgroundColor")) != null ? value : style.mBackgroundColor;
        return style;
    }

    /** A TTML time expression in ms: clock time (hh:mm:ss[.fff] or hh:mm:ss:ff) or an offset (h, m, s, ms, f, t). */
    static long time(String expression, double frameRate, double tickRate) {
        // A null expression gives 0, which is how a missing begin, or a p with neither end nor
        // dur, gets its value.
        if (expression == null) {
            return 0;
        }
        String value = expression.trim();
        String[] clock = value.split(":");
        // Three or four colon-separated parts are clock time, and a fourth part counts frames. For
        // example, 00:01:02.5 gives 62500, and 00:00:01:15 at 30 fps gives 1.5 s, which is 1500.
        if (clock.length >= 3) {
            double seconds = Integer.parseInt(clock[0]) * 3600 + Integer.parseInt(clock[1]) * 60 + Double.parseDouble(clock[2]);
            if (clock.length == 4) {
                seconds += Double.parseDouble(clock[3]) / frameRate;
            }
            return Math.round(seconds * 1000);
        }
        // ms must be tested before m and s, since 500ms also ends in s. The table holds seconds
        // per unit, so 500ms gives 500, 2.5s gives 2500, and with the default tick rate of 1, 90t
        // gives 90000.
        String[][] units = {{"ms", "0.001"}, {"h", "3600"}, {"m", "60"}, {"s", "1"}, {"f", String.valueOf(1 / frameRate)}, {"t", String.valueOf(1 / tickRate)}};
        for (String[] unit : units) {
            if (value.endsWith(unit[0])) {
                return Math.round(Double.parseDouble(value.substring(0, value.length() - unit[0].length())) * Double.parseDouble(unit[1]) * 1000);
            }
        }
        // A bare number with no unit is read as seconds.
        return Math.round(Double.parseDouble(value) * 1000);
    }
}
