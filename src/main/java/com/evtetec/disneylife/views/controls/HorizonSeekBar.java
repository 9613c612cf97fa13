/*
 * Pairs a SeekBar with a row of text labels, one per step, inflated from seekbar_intervals into
 * this layout. setLabels builds the label views in the container as a RIGHT_OF chain, applies
 * fonts and sets the bar's maximum to the label count minus one, so each label marks one progress
 * value. When layout changes, the container is re-measured with the specs saved in onMeasure, and
 * alignIntervals pads each label so its centre sits over its step on the bar.
 */
package com.evtetec.disneylife.views.controls;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.managers.HorizonAppBase;

import java.util.List;

public class HorizonSeekBar extends LinearLayout {

    public static int DEFAULT_ICON_SIZE = 100;
    private RelativeLayout _containerLayout = null;
    private SeekBar _seekbar = null;
    private int _widthMeasureSpec = 0;
    private int _heightMeasureSpec = 0;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    public HorizonSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The context must be an Activity, since getActivity casts it; the inflated children are
        // added to this view.
        getActivity().getLayoutInflater().inflate(R.layout.seekbar_intervals, this);
    }

    private Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            // The field is filled by getContainerLayout on first use, as in setLabels. The
            // container is re-measured with this view's latest specs and laid out at its current
            // bounds so label widths are current before alignIntervals runs.
            _containerLayout.measure(
                    _widthMeasureSpec,
                    _heightMeasureSpec
            );
            _containerLayout.layout(
                    _containerLayout.getLeft(),
                    _containerLayout.getTop(),
                    _containerLayout.getRight(),
                    _containerLayout.getBottom()
            );
            alignIntervals();
        }
    }

    private void alignIntervals() {
        if (getContainerLayout().getChildAt(0) == null) {
            return;
        }
        int width = getSeekbar().getWidth();
        int padding = getSeekbar().getPaddingLeft();
        // Pixel distance between adjacent steps, taking the left padding for both sides; Math.max
        // keeps a single label (max 0) from dividing by zero. For example, width 300, padding 10
        // and max 2 give 280 / 2 = 140.
        int barWidth = (width - padding * 2) / Math.max(1, getSeekbar().getMax());
        int offset = 0;

        // Offset icons to even spacing based on the seekbar width
        for (int i = 0; i < getContainerLayout().getChildCount(); i++) {
            HorizonTextView text = (HorizonTextView) getContainerLayout().getChildAt(i);
            int textWidth = text.getLayout().getWidth();

            // The amount to offset this icon if seekbar was drawn to fit its view container
            int startPadding = padding;
            int margin = barWidth * i;
            int intervalPosition = margin + startPadding;
            // Each label sits RIGHT_OF the previous one, so its left padding counts from where
            // that label ended; offset holds that running x position.
            int offsetOfSeekBar = intervalPosition - offset;
            // Continuing the example with label widths 20, 30 and 20: label 0 gets 10 - 10 = 0 and
            // offset becomes 20; label 1 targets 150, giving 130 - 15 = 115 and offset 165; label
            // 2 targets 290, giving 125 - 10 = 115, which centres it at 290.
            int currentOffset = offsetOfSeekBar - textWidth / 2;
            text.setPadding(currentOffset, 0, 0, 0);
            offset += currentOffset + textWidth;
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Keep the latest measure specs
        _widthMeasureSpec = widthMeasureSpec;
        _heightMeasureSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getProgress() {
        return getSeekbar().getProgress();
    }

    public void setProgress(int progress) {
        getSeekbar().setProgress(progress);
    }

    /**
     * Label views are created only while the container is empty, so a later call keeps the first
     * labels but still sets the maximum from the new list.
     */
    public void setLabels(List<String> labels) {
        displayIntervals(labels);
        horizonApp.getFontManager().applyFonts(this);
        SeekBar seekBar = getSeekbar();
        seekBar.setMax(labels.size() - 1);
    }

    private void displayIntervals(List<String> labels) {
        int lastViewId = 0;
        if (getContainerLayout().getChildCount() == 0) {
            for (String label : labels) {
                HorizonTextView labelView = createStringInterval(label);
                // The first label has no previous id (0) and stays at the container's left edge;
                // View.generateViewId returns positive ids, so each later label chains RIGHT_OF
                // its predecessor.
                alignTextToRightOfPreviousInterval(labelView, lastViewId);
                lastViewId = labelView.getId();
                getContainerLayout().addView(labelView);
                invalidate();
            }
        }
    }

    private HorizonTextView createStringInterval(String label) {
        HorizonTextView labelView = new HorizonTextView(getContext());
        labelView.setTextColor(getResources().getColor(R.color.seekbar_text));
        labelView.setTag("fontBold");
        labelView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        ));
        labelView.setId(View.generateViewId());
        labelView.setText(label);
        return labelView;
    }

    private void alignTextToRightOfPreviousInterval(HorizonTextView textView, int previousViewId) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        if (previousViewId > 0)
            layoutParams.addRule(RelativeLayout.RIGHT_OF, previousViewId);
        textView.setLayoutParams(layoutParams);
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        getSeekbar().setOnSeekBarChangeListener(listener);
    }

    private RelativeLayout getContainerLayout() {
        if (_containerLayout == null) {
            _containerLayout = (RelativeLayout) findViewById(R.id.seekbar_intervals_container);
        }
        return _containerLayout;
    }

    private SeekBar getSeekbar() {
        if (_seekbar == null) {
            _seekbar = (SeekBar) findViewById(R.id.seekbar_custom);
        }
        return _seekbar;
    }
}
