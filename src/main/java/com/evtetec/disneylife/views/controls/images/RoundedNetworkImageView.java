/*
 * Rounds each bitmap before display by copying it into a new bitmap of the same size and config.
 * The copy is drawn through a clamped BitmapShader as a rounded rectangle with a fixed 5 px
 * radius, measured in bitmap pixels rather than view pixels. A null bitmap is passed through as
 * null.
 */
package com.evtetec.disneylife.views.controls.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.evtetec.disneylife.utils.Log;

public class RoundedNetworkImageView extends BaseNetworkImageView {

    private int radius = 5;

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedNetworkImageView(Context context) {
        super(context);
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(reDrawBitmap(bm, radius));
    }


    private Bitmap reDrawBitmap(Bitmap bitmap, int cornerRadius) {
        if (bitmap != null) {
            Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
            Canvas canvas = new Canvas(output);

            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

            try {
                final RectF rectF = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());

                // Pixels outside the rounded rectangle keep the new bitmap's cleared initial
                // value; if drawing throws, the error is logged and the partly drawn copy is still
                // returned.
                canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            } catch (Exception ex) {
                Log.e(getClass().getSimpleName(), "reDrawBitmap error", ex);
            }

            return output;
        } else
            return null;

    }

}
