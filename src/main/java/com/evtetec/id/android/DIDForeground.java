/*
 * Counts the application's started activities to detect foreground and background transitions. The
 * first init call creates one shared instance and registers it with the Application. Each start
 * raises the count and each stop lowers it, and listeners are called only when the count moves
 * from 0 to 1 or from 1 to 0.
 */
package com.evtetec.id.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows whether any of the application's activities is started, and tells its listeners when the
 * application comes to the foreground or goes to the background.
 */
public class DIDForeground implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static DIDForeground instance;

    /**
     * Copy-on-write, so a listener can add or remove listeners from inside a callback without
     * breaking the loops below.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private int startedActivities;

    public static synchronized DIDForeground init(Context context) {
        if (instance == null) {
            instance = new DIDForeground();
            ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old value: going from 0 to 1 fires foreground, while
        // going from 1 to 2 (a second activity started) fires nothing.
        if (startedActivities++ == 0) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps the count from going below zero when a stop arrives without a
        // matching start; only the step down to 0 fires background.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (Listener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
