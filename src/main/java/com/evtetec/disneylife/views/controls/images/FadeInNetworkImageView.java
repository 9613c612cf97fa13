/*
 * Shows a network image by fading it in from transparent and, for FIT_CENTER views, resizing one
 * side of the layout params to match the bitmap's aspect ratio. setImageBitmap first adjusts the
 * height, or failing that the width. If a LayoutChangedListener is set, it then posts a layout
 * request and the listener call to the handler, so they run after the current call returns. The
 * fade length is read from FADE_IN_TIME_MS on each call.
 */
package com.evtetec.disneylife.views.controls.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class FadeInNetworkImageView extends BaseNetworkImageView {
    private LayoutChangedListener _layoutChangedListener = null;

    /**
     * Created with no looper argument, so posted work runs on the looper of the thread that built
     * the view.
     */
    private final Handler handler = new Handler();

    public FadeInNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FadeInNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadeInNetworkImageView(Context context) {
        super(context);
    }

    public LayoutChangedListener getLayoutChangedListener() {
        return _layoutChangedListener;
    }

    public void setLayoutChangedListener(LayoutChangedListener layoutChangedListener) {
        this._layoutChangedListener = layoutChangedListener;
    }

    public interface LayoutChangedListener {
        public void onLayoutChanged();
    }

    /**
     * Public and mutable; zero or less skips the TransitionDrawable and sets the bitmap directly.
     */
    public int FADE_IN_TIME_MS = 200;

    @Override
    public void setImageBitmap(Bitmap bm) {

        float ratio;

        if (bm != null) {
            if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
                // Example: a 400x200 bitmap gives a ratio of 2.0. A view 300 px wide with 10 px
                // padding on each side gets height round(280 / 2) + 20 = 160.
                ratio = bm.getWidth() * 1.0f / bm.getHeight();

                int height = Math.round ((getWidth () - getPaddingLeft () - getPaddingRight ()) / ratio) + getPaddingTop () + getPaddingBottom();
                // Example: the same 400x200 bitmap in a view 160 px tall with 10 px top and bottom
                // padding gives width round(140 * 2.0) + 20 = 300.
                int width = Math.round ((getHeight () - getPaddingTop () - getPaddingBottom ()) * ratio) + getPaddingLeft () + getPaddingRight();

                // Any height other than MATCH_PARENT, WRAP_CONTENT included, is overwritten with
                // the computed pixel value; the width is only touched when the height needs no
                // change or is MATCH_PARENT.
                if (height != getLayoutParams().height && getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    getLayoutParams ().height = height;

                    if (_layoutChangedListener != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestLayout ();
                                _layoutChangedListener.onLayoutChanged();
                            }
                        });
                    }
                }
                else if (width != getLayoutParams().width && getLayoutParams().width != ViewGroup.LayoutParams.MATCH_PARENT) {
                    getLayoutParams ().width = width;

                    if (_layoutChangedListener != null) {
                        handler.post (new Runnable () {
                            @Override
                            public void run () {
                                requestLayout ();
                                _layoutChangedListener.onLayoutChanged ();
                            }
                        });
                    }
                }
            }
        }

        if (FADE_IN_TIME_MS > 0) {
            // The layers run from a transparent color to the bitmap, so startTransition fades the
            // image in over FADE_IN_TIME_MS.
            TransitionDrawable td = new TransitionDrawable(
                    new Drawable[]{
                            new ColorDrawable(getContext().getResources().getColor(android.R.color.transparent)),
                            new BitmapDrawable(getContext().getResources(), bm)
                    }
            );

            setImageDrawable(td);

            td.startTransition(FADE_IN_TIME_MS);
        }
        else {
            setImageDrawable(new BitmapDrawable(getContext().getResources(), bm));
        }
    }
}
