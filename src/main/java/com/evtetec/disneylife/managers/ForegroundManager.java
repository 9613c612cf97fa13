/*
 * Tracks whether the app as a whole is in the foreground by listening to the lifecycle callbacks
 * of every activity and debouncing pauses. A pause marks the state as paused and schedules a check
 * on the main looper CHECK_DELAY ms later. A resume that arrives before that check runs clears the
 * paused flag and cancels the check, so moving from one activity to another is not treated as
 * leaving the app. Only a check that still sees foreground and paused switches to background and
 * notifies the application and the paused activity, and one shared instance is created lazily by
 * init or the get overloads.
 */
package com.evtetec.disneylife.managers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.BaseActivity;

public class ForegroundManager implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = ForegroundManager.class.getName();
    /**
     * Milliseconds between a pause and the background check. For example, a pause at t=0 followed
     * by the next activity resuming at t=300 cancels the check, so the app never reports going to
     * the background.
     */
    public static final long CHECK_DELAY = 500;

    /**
     * foreground starts false so that the first resume counts as coming to the foreground, and
     * paused stays true until a resume clears it.
     */
    private boolean foreground = false, paused = true;
    /**
     * Bound to the main looper so that the delayed check runs on the same thread as the lifecycle
     * callbacks, which means one thread reads and writes the flags.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recently posted check so that a later resume or pause can cancel it.
     */
    private Runnable check;
    private static ForegroundManager instance;

    /**
     * Its not strictly necessary to use this method - initialisation can
     * happen automatically via the static get() methods.
     */
    public static ForegroundManager init(Application app) {
        // Registering only when the instance is first created keeps the callbacks from being
        // registered twice.
        if (instance == null) {
            instance = new ForegroundManager();
            app.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public static ForegroundManager get(Application app) {
        if (instance == null) {
            init(app);
        }
        return instance;
    }

    /**
     * Falls back to the application context and throws when that is not an Application, because
     * registration needs one.
     */
    public static ForegroundManager get(Context ctx) {
        if (instance == null) {
            Context appContext = ctx.getApplicationContext();
            if (!(appContext instanceof Application)) {
                throw new IllegalStateException("ForegroundManager is not initialised and cannot obtain the Application object");
            }
            init((Application)appContext);
        }
        return instance;
    }

    /**
     * This overload cannot create the instance, so init or another get overload must run first;
     * otherwise it throws IllegalStateException.
     */
    public static ForegroundManager get() {
        if (instance == null) {
            throw new IllegalStateException("ForegroundManager is not initialised");
        }
        return instance;
    }

    public boolean isForeground() {
        return foreground;
    }

    public boolean isBackground() {
        return !foreground;
    }

    @Override
    public void onActivityResumed(Activity resumedActivity) {
        Log.d(TAG, resumedActivity.getLocalClassName() + " resumed.");
        // A BaseActivity gets toggleTrackingAndNetworking(false) only on the move from background
        // back to foreground; resumes while already in the foreground skip it.
        if (foreground == false && resumedActivity instanceof BaseActivity) {
            ((BaseActivity)resumedActivity).toggleTrackingAndNetworking(false);
        }
        paused = false;
        foreground = true;

        // Cancelling the pending check here is what keeps an activity switch from being reported
        // as the app going to the background.
        if (check != null) {
            handler.removeCallbacks(check);
        }
    }

    @Override
    public void onActivityPaused(final Activity pausedActivity) {
        paused = true;

        // Removing the previous check before posting a new one leaves at most one check pending.
        if (check != null) {
            handler.removeCallbacks(check);
        }

        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // The app is declared background only if no resume has come since this pause and
                // it was not already marked background.
                if (foreground && paused) {
                    foreground = false;
                    // The application is notified first. Then the paused activity, if it is a
                    // BaseActivity, gets its own onAppBackgrounded call and
                    // toggleTrackingAndNetworking(true).
                    HorizonApp.getInstance().onAppBackgrounded();
                    if(pausedActivity instanceof BaseActivity) {
                        ((BaseActivity) pausedActivity).onAppBackgrounded();
                        ((BaseActivity) pausedActivity).toggleTrackingAndNetworking(true);
                    }
                    Log.i(TAG, pausedActivity.getLocalClassName() + " went background.");
                } else {
                    Log.i(TAG, pausedActivity.getLocalClassName() + " still foreground.");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
