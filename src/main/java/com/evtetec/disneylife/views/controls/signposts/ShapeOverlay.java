/*
 * Draws a full-size dark layer with a circle or rectangle punched out of it. onSizeChanged keeps
 * an offscreen bitmap matching the view, and init supplies the shape and a clearing paint. onDraw
 * fills the bitmap, clears the shape and copies the result onto the screen canvas. init must run
 * before the first draw, because onDraw uses the paint that init creates.
 */
package com.evtetec.disneylife.views.controls.signposts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

import com.evtetec.disneylife.R;

public class ShapeOverlay extends View {

    /**
     * Uses CLEAR mode, so anything it draws on the offscreen canvas becomes fully transparent
     * instead of colored.
     */
    Paint eraser;
    private float mXPosition;
    private float mYPosition;
    private boolean _isRectangle = false;
    private float left;
    private float right;
    private float top;
    private float bottom;
    Bitmap bitmap;
    Canvas canvas;
    private int mWidth;
    private int mHeight;
    private Context mContext;

    public ShapeOverlay(Context context) {
        super(context);
        mContext = context;
    }

    public ShapeOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ShapeOverlay(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public void init(float posX, float posY, int width, int height, boolean isRectangle) {

        _isRectangle = isRectangle;

        mXPosition = posX;
        mYPosition = posY;
        mWidth = width;
        mHeight = height;

        eraser = new Paint();
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setAntiAlias(true);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The bitmap is rebuilt only when the size really changes, and it always matches the view,
        // so copying it at 0,0 covers the view exactly.
        if (w != oldw || h != oldh) {
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Draws the shaded overlay with the target shape cut out of it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is half the smaller of the two sizes, e.g. 120 by 80 gives 40. The halving is
        // integer division, so 81 also gives 40.
        float radius = mWidth > mHeight ? mHeight / 2 : mWidth / 2;
        bitmap.eraseColor(Color.TRANSPARENT);
        this.canvas.drawColor(mContext.getResources().getColor(R.color.black_3));
        if(_isRectangle) {
            // In rectangle mode the stored width and height act as the right and bottom edges, not
            // as sizes.
            this.canvas.drawRect(mXPosition, mYPosition, mWidth, mHeight,eraser);
        } else {
            this.canvas.drawCircle(mXPosition, mYPosition, radius, eraser);
        }

        // The overlay with the cleared shape is drawn to the main canvas
        canvas.drawBitmap(bitmap, 0, 0, null);

        super.onDraw(canvas);
    }
}
