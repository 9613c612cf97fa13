/*
 * Plain view that measures itself as a square whose side is the EPG channel diameter dimension,
 * within the limits its parent allows. It also holds an orange oval drawable of that size, built
 * in the constructor.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.view.View;

import com.evtetec.disneylife.R;

public class EpgChannelButtonBackground extends View {

    private static final    String TAG = EpgChannelButtonBackground.class.getSimpleName();
    /**
     * Diameter in pixels, used for both the measured width and the measured height.
     */
    int     _size   =   0;
    private ShapeDrawable _background;

    public EpgChannelButtonBackground(Context context, AttributeSet attrs) {
        super(context, attrs);

        _size = (int)context.getResources().getDimension(R.dimen.module_epg_channel_diameter);

        _background = new ShapeDrawable(new OvalShape());
        _background.getPaint().setColor(0xFFFF7700);
        _background.setBounds(0, 0, _size, _size);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Get the width measurement
        int widthMeasurement = measureWidth(widthMeasureSpec);
        // Get the height measurement
        int heightMeasurement = measureHeight(heightMeasureSpec);

        setMeasuredDimension(widthMeasurement, heightMeasurement);
    }

    private int measureHeight(int measureSpec) {

        // An exact parent size wins; an at-most limit smaller than _size caps the result and sets
        // the too-small state bit; an unspecified spec returns _size.
        return resolveSizeAndState(_size, measureSpec, 0);
    }

    private int measureWidth(int measureSpec) {

        return resolveSizeAndState(_size, measureSpec, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
    }
}
