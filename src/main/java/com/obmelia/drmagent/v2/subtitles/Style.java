package com.obmelia.drmagent.v2.subtitles;

import java.util.List;

/**
 * The styling of a subtitle fragment, as a timed-text document gives it.
 */
public class Style {

    public enum FontStyle { NORMAL, ITALIC, OBLIQUE }

    public enum FontWeight { NORMAL, BOLD }

    public enum TextDecoration { NONE, UNDERLINE, OVERLINE, LINE_THROUGH }

    public FontStyle mFontStyle;
    public FontWeight mFontWeight;
    public List<TextDecoration> mTextDecoration;
    /** Such as "12px". */
    public String mFontSize;
    public String mFontFamily;
    /** A colour name, "#rrggbb" or "rgba(r,g,b,a)". */
    public String mColor;
    public String mBackgroundColor;
}
