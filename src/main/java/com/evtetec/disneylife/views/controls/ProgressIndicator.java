/*
 * Overlay with a spinner and optional text that fades in and out over 200 ms. Each view change is
 * posted to the view's message queue, so it runs on the UI thread whichever thread calls, and
 * posted runnables run in order: stop queues the fade-out, then the text, opaque and transparent
 * resets. lastShow lets repeated start calls continue a fade already under way instead of
 * restarting from transparent, while clear skips the fade and resets at once.
 */
package com.evtetec.disneylife.views.controls;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.extensions.HorizonTextView;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.MainActivity;

public class ProgressIndicator extends FrameLayout {

    private static final String TAG = "ProgressIndicator";

    /**
     * Animator from the last animateView call, kept so a later call or clear can cancel it.
     */
    ViewPropertyAnimator _animator;
    /**
     * Mirrors the last value passed to setIsOpaqueBackground, updated at once even though the view
     * change is posted.
     */
    boolean isOpaqueBackground;
    View opaqueBackground;
    View progressBackground;
    ProgressBar progressBar;
    HorizonTextView progressText;

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The opaque flag is read from index 0 of the ProgressIndicator styleable, defaulting to
        // false; the array is recycled straight after, as TypedArray requires.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressIndicator, 0, 0);
        boolean opaqueBackgroundAttr = typedArray.getBoolean(0, false);
        typedArray.recycle();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progress_overlay, this, true);

        opaqueBackground = findViewById(R.id.opaqueBackground);
        progressBackground = findViewById(R.id.progressBackground);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        progressText = (HorizonTextView)findViewById(R.id.progressText);

        setIsOpaqueBackground(opaqueBackgroundAttr);
    }

    /**
     * Sets wheter or not to show the full transparent backgroubd
     * @param isTransparent
     */
    public void setTransparentProgressBackground(final boolean isTransparent)
    {
        // True hides progressBackground and false shows it; stop resets it to false.
        post(new Runnable() {
            @Override
            public void run() {
                progressBackground.setVisibility(isTransparent ? GONE : VISIBLE);
            }
        });
    }
    
    /**
     * Accessor of isOpaqueBackground
     * @return true if this is an opque background, false otherwise
     */
    public boolean getIsOpaqueBackground() {
        return isOpaqueBackground;
    }

    /**
     * Sets wheter or not to show an opaque background
     * @param value if true, show background else do not
     */
    public void setIsOpaqueBackground(final boolean value) {
        isOpaqueBackground = value;
        post(new Runnable() {
            @Override
            public void run() {
                opaqueBackground.setVisibility(value ? VISIBLE : GONE);
            }
        });
    }

    public void setProgressText(final String text) {
        post(new Runnable() {
            @Override
            public void run() {
                progressText.setText(text);
            }
        });

    }

    /**
     * Unlike stop there is no fade: any view animation and property animator are cancelled, alpha
     * drops to 0, the view goes GONE and lastShow is reset so the next start fades in from
     * transparent.
     */
    public void clear() {
        post(new Runnable() {
            @Override
            public void run() {
                Animation animation = getAnimation();
                if (animation != null) {
                    animation.cancel();
                }

                clearAnimation();
                if (_animator != null) {
                    _animator.cancel();
                }
                setAlpha(0f);

                setVisibility(GONE);

                lastShow = false;
            }
        });
    }

    /**
     * Closes the keyboard only when a MainActivity instance exists, then fades to full opacity.
     */
    public void start() {
        if (MainActivity.getInstance() != null) {
            MainActivity.getInstance().hideKeyboard();
        }

        callAnimateView(VISIBLE, 1f);
    }

    /**
     * Fades out to GONE and resets the text and both background flags; since all four changes are
     * posted, they run in this order after the fade is queued.
     */
    public void stop() {
        callAnimateView(GONE, 0f);
        setProgressText("");
        setIsOpaqueBackground(false);
        setTransparentProgressBackground(false);
    }

    private void callAnimateView(final int viewVisibility, final float toAlpha) {
        post(new Runnable() {
            @Override
            public void run() {
                animateView(viewVisibility, toAlpha);
            }
        });
    }

    /**
     * Per instance, so a show on one instance does not affect the alpha reset of another.
     */
    private boolean lastShow;
    /**
     * Cancels any running fade, then animates alpha toward toAlpha for a show or toward 0 for a
     * hide, applying toVisibility when the animation ends. The view is made VISIBLE first so a
     * hide fade is seen before the view becomes GONE.
     */
    private void animateView(final int toVisibility, float toAlpha) {

        if (_animator != null) {
            try {
                _animator.cancel();
            }
            catch (Exception e) {
                Log.e(TAG, "animateView error", e);
            }
        }

        boolean show = toVisibility == VISIBLE;
        try {
            // Only a show that follows a hide or clear resets alpha to 0 and raises the view above
            // its siblings; start followed by start keeps the current alpha and continues toward
            // 1.
            if (show && !lastShow) {
                this.setAlpha(0f);
                this.bringToFront();
                this.invalidate();

            }

            this.setVisibility(VISIBLE);
            _animator = this.animate()
                    .setDuration(200)
                    .alpha(show ? toAlpha : 0f)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            try {
                                ProgressIndicator.this.setVisibility(toVisibility);
                            }
                            catch (NullPointerException e){
                                Log.e(TAG, "animateView error", e);
                            }
                        }
                    });

            // Recorded only after the animator is set up, so a NullPointerException before this
            // line leaves lastShow unchanged.
            lastShow = show;
        }
        catch (NullPointerException e){
            Log.e(TAG, "animateView error", e);
        }
    }
}
