/*
 * Paints a bitmap through a BitmapShader, so the image is clipped to a rounded rectangle without
 * copying the bitmap. onBoundsChange sets the inner rectangle, which is the bounds minus the
 * margin on each side, and the shader matrix for the scale type. draw paints the optional shadow,
 * then the rounded image, then a square lower half when only the top is rounded. Bounds must be
 * set before draw; until then mRect is empty and nothing visible is drawn.
 */
package com.evtetec.disneylife.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Draws a bitmap inside rounded corners (all four, or the top two only), inset by a margin, with
 * an optional soft shadow under it. The bitmap fills the bounds as the view's scale type says: FIT_XY
 * stretches it, FIT_CENTER and CENTER_INSIDE fit it whole, anything else crops it to fill.
 */
public class StreamDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final float mCornerRadius;
    private final boolean mRoundTopOnly;
    private final int mMargin;
    private final boolean mShadowed;
    private final ImageView.ScaleType mScaleType;
    private final BitmapShader mBitmapShader;
    private final Paint mPaint;
    private final Paint mShadowPaint;
    private final RectF mRect = new RectF();

    public StreamDrawable(Bitmap bitmap, int cornerRadius, boolean roundTopOnly, int margin, boolean shadowed, ImageView.ScaleType scaleType) {
        mBitmap = bitmap;
        mCornerRadius = cornerRadius;
        mRoundTopOnly = roundTopOnly;
        mMargin = margin;
        mShadowed = shadowed;
        mScaleType = scaleType;

        // CLAMP repeats the edge pixels wherever the matrix leaves the bitmap short of the
        // rectangle, as the fit-whole scale types can.
        mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        mPaint.setShader(mBitmapShader);

        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // An alpha of 96 out of 255 gives a black shadow at about 38% opacity.
        mShadowPaint.setColor(Color.argb(96, 0, 0, 0));
        if (margin > 0) {
            // BlurMaskFilter needs a positive radius, so there is no blur when the margin is 0.
            // Otherwise the blur radius equals the margin, so the shadow spreads into it.
            mShadowPaint.setMaskFilter(new BlurMaskFilter(margin, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // mRect uses the drawable's own coordinates, starting at (margin, margin). For example,
        // 200x100 bounds with a margin of 8 give the rectangle 8,8 to 192,92.
        mRect.set(mMargin, mMargin, bounds.width() - mMargin, bounds.height() - mMargin);

        float width = mRect.width();
        float height = mRect.height();
        float scaleX = width / mBitmap.getWidth();
        float scaleY = height / mBitmap.getHeight();
        Matrix matrix = new Matrix();
        if (mScaleType == ImageView.ScaleType.FIT_XY) {
            matrix.setScale(scaleX, scaleY);
        } else {
            boolean fitWhole = mScaleType == ImageView.ScaleType.FIT_CENTER || mScaleType == ImageView.ScaleType.CENTER_INSIDE;
            // Example: a 100x50 bitmap in a 184x84 rectangle gives scaleX 1.84 and scaleY 1.68. A
            // fit takes 1.68, giving 168x84 shifted 8 to the right. A crop takes 1.84, giving
            // 184x92 shifted 4 up.
            float scale = fitWhole ? Math.min(scaleX, scaleY) : Math.max(scaleX, scaleY);
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - mBitmap.getWidth() * scale) / 2f, (height - mBitmap.getHeight() * scale) / 2f);
        }
        // The translation into the inset rectangle comes after scaling and centring, so the margin
        // itself is not scaled.
        matrix.postTranslate(mRect.left, mRect.top);
        mBitmapShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        if (mShadowed) {
            // The shadow is the image rectangle moved down by half the margin. It is drawn first
            // so that the image covers all of it except its lower edge.
            canvas.drawRoundRect(mRect.left, mRect.top + mMargin / 2f, mRect.right, mRect.bottom + mMargin / 2f, mCornerRadius, mCornerRadius, mShadowPaint);
        }
        canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
        if (mRoundTopOnly) {
            // The lower half is drawn again with square corners.
            canvas.drawRect(mRect.left, mRect.centerY(), mRect.right, mRect.bottom, mPaint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        // The margin is counted on both sides, so at intrinsic size the inset rectangle holds the
        // bitmap at 1:1.
        return mBitmap.getWidth() + 2 * mMargin;
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight() + 2 * mMargin;
    }

    @Override
    public int getOpacity() {
        // Rounded corners, the margin and the shadow leave pixels transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter change only the image paint; the shadow keeps its own color.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }
}
