// Stand-in for ExoPlayer 2.5's ui.SubtitleView: a view that shows the current cues as text, in the user's
// caption style and size from the system captioning settings.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.accessibility.CaptioningManager;
import android.widget.TextView;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.List;

public final class SubtitleView extends TextView implements TextRenderer.Output {

    /** The text size (sp) before the user's captioning scale is applied. */
    private static final float DEFAULT_TEXT_SIZE_SP = 18f;

    public SubtitleView(Context context) {
        this(context, null);
    }

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP);
    }

    @Override
    public void onCues(List<Cue> cues) {
        StringBuilder text = new StringBuilder();
        if (cues != null) {
            // This stub joins the cue texts as plain lines of a TextView and ignores cue position,
            // size and bitmaps, unlike ExoPlayer's SubtitleView, which paints each cue itself at
            // its own place.
            for (Cue cue : cues) {
                text.append(text.length() == 0 ? "" : "\n").append(cue.text);
            }
        }
        setText(text);
    }

    public void setUserDefaultStyle() {
        CaptioningManager manager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        if (manager == null || !manager.isEnabled()) {
            return;
        }
        CaptioningManager.CaptionStyle style = manager.getUserStyle();
        if (style.hasForegroundColor()) {
            setTextColor(style.foregroundColor);
        }
        if (style.hasBackgroundColor()) {
            setBackgroundColor(style.backgroundColor);
        }
        if (style.getTypeface() != null) {
            setTypeface(style.getTypeface());
        }
    }

    public void setUserDefaultTextSize() {
        CaptioningManager manager = (CaptioningManager) getContext().getSystemService(Context.CAPTIONING_SERVICE);
        float scale = manager != null && manager.isEnabled() ? manager.getFontScale() : 1f;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE_SP * scale);
    }
}
