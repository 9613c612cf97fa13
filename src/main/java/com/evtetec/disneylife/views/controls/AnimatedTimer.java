/*
 * Draws a ring that shrinks as a countdown runs, plus a text label showing the whole seconds left.
 * `startTimer` starts an Android `CountDownTimer` that ticks once a second. Each tick updates the
 * label and starts a short frame loop that steps the drawn time down, so the arc moves smoothly
 * rather than jumping. When the countdown ends, each registered listener is told. The label is a
 * separate `TextView` added to this view's parent when the view is attached, and the countdown is
 * cancelled when it is detached.
 */
package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtetec.disneylife.R;

import java.util.ArrayList;

public class AnimatedTimer extends View {

    /**
     * Remaining milliseconds as currently drawn; it trails the real countdown and is stepped down
     * frame by frame.
     */
    long time;
    CountDownTimer timer;
    TextView progressText;
    Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Full duration of the current countdown, used as the 100% mark when drawing; 0 until
     * startTimer runs.
     */
    long startTime;
    static final int MS_IN_S = 1000;
    static final long TIMER_DELAY = 1000;
    static final int ANIMATION_FPS = 30;
    static final float FULL_CIRCLE = 360.0f;
    /**
     * Side of the square the arc is drawn in and the radius of the thin circle; both are defaults
     * that styled attributes can replace.
     */
    float size = 50;
    float radius = 40;
    public ArrayList<ITimerFinishedListener> timerFinishedListeners = new ArrayList<>();

    public AnimatedTimer(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DownloadButton, 0, 0);
        try {
            size = arr.getDimension(5, size);
            radius = arr.getDimension(3, radius);
            arcPaint.setStrokeWidth(arr.getDimension(6, 10f));
            arcPaint.setColor(arr.getColor(1, Color.WHITE));
            circlePaint.setColor(arr.getColor(1, Color.WHITE));
            circlePaint.setStrokeWidth(getResources().getDimension(R.dimen.progress_indicator_stroke));
            progressText = new TextView(getContext());
            progressText.setTextSize(TypedValue.COMPLEX_UNIT_PX, arr.getDimension(8, 0f));
            progressText.setTextColor(arr.getColor(7, Color.WHITE));
        } finally {
            arr.recycle();
        }

        arcPaint.setDither(true);
        arcPaint.setStyle(Paint.Style.STROKE);

        circlePaint.setDither(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A view can have only one parent, so the label is taken off any earlier parent before
        // being added again on re-attach.
        if (progressText.getParent() != null) {
            ((ViewGroup) progressText.getParent()).removeView(progressText);
        }

        ((ViewGroup) this.getParent()).addView(progressText);
        // Centering is applied only when this view's layout params are exactly
        // RelativeLayout.LayoutParams; the label's own params are then cast as that type too.
        if (getLayoutParams().getClass() == RelativeLayout.LayoutParams.class) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) progressText.getLayoutParams();
            p.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops ticks from updating the label once the view has left the window.
        stopTimer();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long computedTime = 0;
        if (startTime != 0) {
            // Percentage of time left, e.g. time 2500 of startTime 10000 gives 25.
            computedTime = (time * 100) / startTime;
        }
        if (getVisibility() == View.VISIBLE) {
            float paddingSize = 0f;
            // The padding centers the square of side size across the view's width, and the same
            // value is used for the top offset.
            paddingSize = (getWidth() - size) / 2;
            canvas.drawCircle(paddingSize + this.size / 2, paddingSize + this.size / 2, radius, circlePaint);
            // The arc starts at 270 degrees, the top, and its sweep is the percentage times 3.6
            // degrees, so 25% sweeps 90 degrees.
            canvas.drawArc(new RectF(paddingSize, paddingSize, size + paddingSize, size + paddingSize), 270f, computedTime * FULL_CIRCLE * .01f, false, arcPaint);
        }
    }

    public void startTimer(long time) {
        // Any running countdown is cancelled first, so only one timer ever drives the view.
        if (this.timer != null) {
            this.timer.cancel();
        }
        this.startTime = time;
        long delay = TIMER_DELAY;
        this.time = time;
        timer = new CountDownTimer(time, delay) {
            public void onTick(long millisUntilFinished) {
                updateTimer(millisUntilFinished);
            }

            public void onFinish() {
                updateTimer(0);
                onTimerEnd();
            }
        };
        timer.start();
    }

    public void stopTimer() {
        this.progressText.setText("");
        if (this.timer != null) {
            this.timer.cancel();
        }
    }

    private void onTimerEnd() {
        triggerTimerFinishedListeners();
    }

    private void updateTimer(final long value) {

        // Integer division drops the fraction, e.g. 4500 ms shows "4".
        progressText.setText(String.valueOf(value / MS_IN_S));

        // Step the displayed time down towards the new value to animate the arc
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            public void run() {
                // Each frame takes 50 ms off the drawn time every 1000 / 30 = 33 ms until it
                // reaches or passes the new value; the view is redrawn on every frame, including
                // the last.
                if (time > value) {
                    time -= 50;
                    handler.postDelayed(this, MS_IN_S / ANIMATION_FPS);
                }
                invalidate();
            }
        });
    }

    public void addTimerFinishedListener(ITimerFinishedListener listener) {
        timerFinishedListeners.add(listener);
    }

    public void removeTimerFinishedListener(ITimerFinishedListener listener) {
        timerFinishedListeners.remove(listener);
    }

    /**
     * Null entries are not called.
     */
    public void triggerTimerFinishedListeners() {
        for (ITimerFinishedListener listener : timerFinishedListeners) {
            if (listener != null) {
                listener.onTimerFinished();
            } else {
                removeTimerFinishedListener(listener);
            }
        }
    }

    public interface ITimerFinishedListener {
        void onTimerFinished();
    }
}
