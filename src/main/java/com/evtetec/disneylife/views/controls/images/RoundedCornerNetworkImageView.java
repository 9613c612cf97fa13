/*
 * Rounds every image it shows by wrapping the bitmap in a StreamDrawable built from the current
 * radius, margin, top-only flag, shadow flag and scale type. Radius, margin, flags and border
 * color come from styled attributes, or from fixed defaults when the view is built in code.
 * Bitmaps, resources and drawables all funnel into the private two-argument setImageBitmap. As a
 * result, the setters for radius, margin and top-only affect only images set after them.
 */
package com.evtetec.disneylife.views.controls.images;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.StreamDrawable;
import com.evtetec.disneylife.rendering.RenderingHelper;

/**
 * A network image view that shows its bitmap through a rounded StreamDrawable.
 */
public class RoundedCornerNetworkImageView extends BaseNetworkImageView {

    private int mRadius;
    private int mMargin;
    private boolean mRoundTopOnly;
    private Paint mCirclePaint;
    private boolean isShadowed;
    private boolean drawCircle;

    public RoundedCornerNetworkImageView(Context context) {
        super(context);
        init(null);
    }

    public RoundedCornerNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public RoundedCornerNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        int mBorderColor = Color.WHITE;

        if (attrs == null) {
            mRadius = 4;
            mRoundTopOnly = false;
            mMargin = 0;
            isShadowed = false;
            drawCircle = false;
        } else {

            final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedCornerNetworkImageView);

            // When the attribute is absent the radius falls back to 4 px and the margin to 0,
            // matching the code-built defaults above.
            mRadius = a.getDimensionPixelSize(4, 4);
            mRoundTopOnly = a.getBoolean(5, false);
            mMargin = a.getDimensionPixelSize(3, 0);
            isShadowed = a.getBoolean(2, false);
            drawCircle = a.getBoolean(1, false);
            mBorderColor = a.getColor(0, Color.WHITE);

            int attrSrcResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);

            // Re-applying android:src through setImageResource sends the resource through the
            // rounding path after the radius, margin and flags above have been read.
            if (attrSrcResId != 0) {
                setImageResource(attrSrcResId);
            }

            a.recycle();
        }

        setWillNotDraw(false);
        mCirclePaint = new Paint();
        mCirclePaint.setStrokeWidth(4);
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mBorderColor);
        mCirclePaint.setStyle(Paint.Style.STROKE);
    }

    public void setTopOnly(boolean onlyTop) {
        mRoundTopOnly = onlyTop;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public int getRadius() {
        return mRadius;
    }

    public int getMargin() {
        return mMargin;
    }

    public void setMargin(int margin) {
        mMargin = margin;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, mRoundTopOnly);
    }

    private void setImageBitmap(Bitmap bm, boolean roundTopOnly) {
        if (bm != null) {
            // StreamDrawable receives the values as they are at this moment, so a later change to
            // radius or margin needs the image to be set again.
            super.setImageDrawable(new StreamDrawable(bm, mRadius, roundTopOnly, mMargin, isShadowed, getScaleType()));
        } else {
            super.setImageDrawable(null);
        }
    }

    @Override
    public void setImageResource(int drawable) {

        if (RenderingHelper.isHighPerformance()) {
            // In high-performance mode the resource is decoded to a bitmap and rounded on all
            // corners, ignoring the top-only setting; otherwise it is handed to the superclass as
            // is.
            setImageBitmap((BitmapFactory.decodeResource(getResources(), drawable)), false);
        } else {
            super.setImageResource(drawable);
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {

        try {
            System.gc();
        } catch (Exception ex) {
        }

        // A StreamDrawable or null is passed straight through, which keeps the bitmap branch from
        // wrapping an already rounded drawable again; any other drawable is first painted into a
        // new ARGB_8888 bitmap.
        if (drawable instanceof BitmapDrawable) {
            setImageBitmap(((BitmapDrawable) drawable).getBitmap());
        } else if (drawable instanceof StreamDrawable) {
            super.setImageDrawable(drawable);
        } else if (drawable instanceof ColorDrawable) {
            // A color drawable has no intrinsic size, so it is painted at the view's current size
            // instead.
            Bitmap image = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);

            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            setImageBitmap(image);

        } else if (drawable == null) {
            super.setImageDrawable(null);
        } else {

            Bitmap image = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);

            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            setImageBitmap(image);

        }
    }
}
