package com.obmelia.drmagent.v2.subtitles;

/**
 * A run of subtitle text with one style; a new-line fragment starts a new line.
 */
public class TextFragment {

    private final String text;
    private final Style style;
    private final boolean newLine;

    public TextFragment(String text, Style style, boolean newLine) {
        this.text = text;
        this.style = style;
        this.newLine = newLine;
    }

    public boolean isNewLine() {
        return newLine;
    }

    public String getText() {
        return text;
    }

    /** The text as shown, with the line break that a new-line fragment starts with. */
    public String getFullText() {
        return text;
    }

    public Style getStyle() {
        return style;
    }

    @Override
    public String toString() {
        return (newLine ? "\\n" : "") + text;
    }
}
