package com.obmelia.drmagent.v2.subtitles;

import android.text.SpannableStringBuilder;

import java.util.Collections;
import java.util.List;

/**
 * One subtitle to show in its interval: either styled fragments or a ready spannable text.
 */
public class Subtitle {

    /** Clears what is shown. */
    public static final Subtitle NO_SUBTITLE = new Subtitle(Interval.NO_INTERVAL, Collections.<TextFragment>emptyList());

    private final Interval interval;
    private final List<TextFragment> textFragments;
    private final SpannableStringBuilder spannableStringBuilder;

    public Subtitle(Interval interval, List<TextFragment> textFragments) {
        this.interval = interval;
        this.textFragments = textFragments;
        this.spannableStringBuilder = null;
    }

    public Subtitle(Interval interval, String text) {
        this(interval, Collections.singletonList(new TextFragment(text, null, false)));
    }

    public Subtitle(Interval interval, SpannableStringBuilder spannableStringBuilder) {
        this.interval = interval;
        this.textFragments = null;
        this.spannableStringBuilder = spannableStringBuilder;
    }

    public Interval getInterval() {
        return interval;
    }

    public List<TextFragment> getTextFragments() {
        return textFragments;
    }

    public SpannableStringBuilder getSpannableStringBuilder() {
        return spannableStringBuilder;
    }

    /** The text as shown, fragments joined with their line breaks. */
    public String getFullText() {
        if (spannableStringBuilder != null) {
            return spannableStringBuilder.toString();
        }
        StringBuilder text = new StringBuilder();
        for (TextFragment fragment : textFragments) {
            text.append(fragment.isNewLine() ? "\n" : "").append(fragment.getFullText());
        }
        return text.toString();
    }

    /** Subtitles are kept once shown, so that seeking back shows them again. */
    public boolean isDiscardable() {
        return false;
    }

    @Override
    public String toString() {
        return "Subtitle" + interval + (spannableStringBuilder != null ? spannableStringBuilder : textFragments);
    }
}
