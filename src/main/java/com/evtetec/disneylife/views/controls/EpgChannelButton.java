/*
 * Round EPG channel button that paints a gradient disc and a channel logo, and shows a progress
 * ring with a percent label while a channel loads. For an active channel with animation,
 * setupLogoImage starts a chain: the button zooms in, the logo shrinks and fades, then a 3 second
 * counter drives the percent from 0 to 100. Once the counter has reached 100 and streamIsReady has
 * been called, in either order, or 5 seconds after the counter ends without that call, animateOut
 * fades the label, brings the logo back and resets the percent to 0. setGradient has to run before
 * the first draw, because onDraw paints the background it creates.
 */
package com.evtetec.disneylife.views.controls;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;

public class EpgChannelButton extends FrameLayout {

    public static final String TAG = EpgChannelButton.class.getSimpleName();

    private static final float GREY_ENABLED = 1f;
    private static final float GREY_DISABLED = 0.4f;
    private static final float SCALE_UP = 1.5f;
    private static final float SCALE_DOWN = 0.2f;
    private static final float PERCENT_MAX = 100;
    private static final float DEGREES_PER_PERCENT = 3.6f; // 360/PERCENT_MAX
    private static final long ANIMATION_DURATION = 300;
    private Paint _arcPaint;
    private float _size;
    private float _percent;
    private RectF _arcRect;
    private ChannelModel _channel;
    private EpgChannelButtonListener _listener;
    private Context _context;
    private NetworkImageView _logoImage;
    private HorizonTextView _loadingProgressPercent;
    private CountDownTimer _progressTimer;
    private CountDownTimer _failSafeTimer;
    private GradientDrawable _background;
    /**
     * Disc diameter in pixels, replaced in the constructor by the channel diameter dimension and
     * used as the gradient size and bounds.
     */
    private int _bgSize = 100;
    /**
     * Cleared when the animated sequence starts and set by streamIsReady; decides whether the end
     * of the counter animates out at once or waits on the fail-safe timer.
     */
    private boolean _isStreamReady;

    public interface EpgChannelButtonListener {

        void onPercentCountdownAnimatingOut();
    }

    public void setListener(EpgChannelButtonListener listener) {
        _listener = listener;
    }

    public void setChannel(ChannelModel channel) {
        _channel = channel;
    }

    public ChannelModel getChannel() {
        return _channel;
    }

    public EpgChannelButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        _arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
        _size = 95.0f;
        _percent = 0.0f;
        _context = context;

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EpgChannelButtonProgress, 0, 0);

        _bgSize = (int)context.getResources().getDimension(R.dimen.module_epg_channel_diameter);

        try {
            _size = context.getResources().getDimension(R.dimen.module_epg_channel_progress_diameter);
            // Index 1 of the EpgChannelButtonProgress attributes gives the arc stroke width, 3 px
            // if unset, and index 0 gives the arc colour, defaulting to the epg_button_arc colour.
            _arcPaint.setStrokeWidth(a.getDimension(1, 3.0f));
            _arcPaint.setColor(a.getColor(0, getResources().getColor(R.color.epg_button_arc)));
        } finally {
            // Recycled in finally so the TypedArray is returned even if a resource lookup throws.
            a.recycle();
        }

        _arcPaint.setDither(true);
        _arcPaint.setStyle(Paint.Style.STROKE);

        // A FrameLayout skips its own onDraw by default; clearing this flag makes the background,
        // arc and label updates in onDraw run.
        setWillNotDraw(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        _logoImage = (NetworkImageView)findViewById(R.id.epg_channel_image);
        _loadingProgressPercent = (HorizonTextView) findViewById(R.id.epg_loading_progress_percent);

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        _background.draw(canvas);
        if (_percent != 0) {
            _loadingProgressPercent.setVisibility(View.VISIBLE);
            _loadingProgressPercent.setText(String.format("%.0f%%", _percent));

            float width = getWidth();
            // The inset is a quarter of the spare width: a 120 px wide view with a 95 px ring
            // gives 6.25, so the arc square runs from 6.25 to 113.75 on both axes.
            float indent = (width - _size) / 4;

            float leftX = indent;
            float rightX = width - indent;

            float startAngle = 270;
            // Starts at the top (270 degrees in canvas angles) and sweeps clockwise; 3 percent is
            // added so small values still show an arc, capped at 100. Example: 50 gives 53 × 3.6 =
            // 190.8 degrees, and 98 gives a full 360.
            float drawAngle = Math.min(_percent + 3, PERCENT_MAX) * DEGREES_PER_PERCENT;

            if (_arcRect == null) {
                _arcRect = new RectF(leftX, indent, rightX, rightX);
            } else {
                _arcRect.set(leftX, indent, rightX, rightX);
            }

            canvas.drawArc(_arcRect, startAngle, drawAngle, false, _arcPaint);
        } else {
            _loadingProgressPercent.setVisibility(View.INVISIBLE);
        }
    }

    public void disable() {
        setAlpha(GREY_DISABLED);
    }

    public void enable() {
        setAlpha(GREY_ENABLED);
    }

    public void setPercent(float percent) {
        _percent = percent;
        invalidate();
    }

    public void setGradient(String startStr, String endStr, boolean isActive) {

        if (isActive) {
            _background = RenderingHelper.getRadialGradient(startStr, endStr, _bgSize);
        } else {
            _background = RenderingHelper.getRadialGradient(ContextCompat.getColor(_context, R.color.epg_inactive_bg_gradient_start),
                                                            ContextCompat.getColor(_context, R.color.epg_inactive_bg_gradient_end),
                                                            _bgSize);
        }

        _background.setShape(GradientDrawable.OVAL);
        _background.setBounds(0, 0, _bgSize, _bgSize);
    }

    public void setupLogoImage(String imageUrl, ImageLoader imageLoader, boolean isActive, boolean animate) {

        _logoImage.setImageUrl(imageUrl, imageLoader);

        // Inactive channels keep whatever scale they already have; only active ones are enlarged,
        // either through the animated sequence or at once to 1.5 times.
        if (isActive && animate) {

            // Reset so a streamIsReady from an earlier sequence cannot end this countdown early.
            _isStreamReady = false;

            zoomInAnimation();

        } else if (isActive) {

            setScaleX(SCALE_UP);
            setScaleY(SCALE_UP);
        }

    }

    private void zoomInAnimation() {

        // Each step starts the next from its end listener, so the logo only fades after the zoom
        // finishes and the counter only starts after the fade.
        RenderingHelper.animateItem(_context, this, R.animator.zoom_in, new RenderingHelper.ItemAnimationEndListener() {
            @Override
            public void onItemAnimationEnd() {

                fadeOutAnimation();
            }
        });
    }

    private void fadeOutAnimation() {

        RenderingHelper.animateItem(_context, _logoImage, R.animator.shrink_fade_out, new RenderingHelper.ItemAnimationEndListener() {
            @Override
            public void onItemAnimationEnd() {

                startProgressCounter();
            }
        });

    }

    public float getPercent() {

        return _percent;
    }

    private void fadeOutPercent() {

        // Sets the logo's start scale for the fade_in_zoom_in animator, which runs alongside the
        // 300 ms fade of the percent label.
        _logoImage.setScaleX(SCALE_DOWN);
        _logoImage.setScaleY(SCALE_DOWN);

        ObjectAnimator fadeOutPercentAnimator = ObjectAnimator.ofFloat(_loadingProgressPercent,
                                                                       "alpha", 1, 0).setDuration(ANIMATION_DURATION);
        fadeOutPercentAnimator.start();

        RenderingHelper.animateItem(_context, _logoImage, R.animator.fade_in_zoom_in, new RenderingHelper.ItemAnimationEndListener() {

            @Override
            public void onItemAnimationEnd() {

                // Going back to 0 hides the label and arc on the next draw and keeps a later
                // streamIsReady from matching 100.
                _percent = 0;
                invalidate();
            }
        });
    }

    private void startProgressCounter() {

        if (_progressTimer != null) {
            _progressTimer.cancel();
        }

        // fadeOutPercent leaves the label at alpha 0, so a new sequence makes it visible again.
        _loadingProgressPercent.setAlpha(1f);

        _progressTimer = new CountDownTimer(3000, 30) {

            @Override
            public void onTick(long millisUntilFinished) {

                // Example: with 1500 ms left the percent is 1500 / 30 = 50.
                _percent = ((float)(3000 - millisUntilFinished))/30; // 3000 ms map onto 100 percent
                setPercent(_percent);
            }

            @Override
            public void onFinish() {

                // Set to exactly 100 because the ticks can stop short of it, and streamIsReady
                // compares for equality.
                _percent = PERCENT_MAX;
                setPercent(_percent);

                _progressTimer = null;

                // If the stream was already reported ready the button animates out now; otherwise
                // it waits for streamIsReady or the fail-safe.
                if (_isStreamReady) {
                    animateOut();
                } else {
                    startFailSafeTimer();
                }
            }
        };

        _progressTimer.start();
    }

    private void startFailSafeTimer() {
        if (_failSafeTimer != null) {
            _failSafeTimer.cancel();
        }

        // The interval equals the duration, so onTick does nothing and only onFinish, 5 seconds
        // later, matters.
        _failSafeTimer = new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {

                animateOut();
            }
        };

        _failSafeTimer.start();
    }

    private void animateOut() {

        // Cancelled so that when streamIsReady ends the wait, the fail-safe does not call
        // animateOut a second time.
        if (_failSafeTimer != null) {
            _failSafeTimer.cancel();
            _failSafeTimer = null;
        }

        fadeOutPercent();
        if (_listener != null) {
            _listener.onPercentCountdownAnimatingOut();
        }
    }

    public void streamIsReady() {

        Log.d(TAG, "streamIsReady: " + Float.toString(_percent) + "%");

        _isStreamReady = true;
        // The value is 100 from the counter's end until the fade-out resets it; while the counter
        // is still running, the flag set above lets its onFinish animate out instead.
        if (_percent == PERCENT_MAX) {
            animateOut();
        }
    }

}
