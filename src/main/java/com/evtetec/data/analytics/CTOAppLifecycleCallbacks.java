/*
 * Turns Android activity, memory-trim, configuration and screen-off callbacks into the START,
 * FOREGROUND, BACKGROUND and END auto events sent through CTOAnalytics. One instance from
 * getInstance holds flags that work together as a state machine: appStarted gates START and END,
 * and isInBackground gates FOREGROUND and BACKGROUND. The screen-off receiver is registered when
 * the app enters the foreground and unregistered when it goes to the background or ends. Going to
 * the background is detected from onTrimMemory at UI_HIDDEN or above, or from a screen-off
 * broadcast, and the end is detected when the last paused activity is destroyed while the process
 * is not foreground.
 */
package com.evtetec.data.analytics;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;

import com.evtetec.data.analytics.common.EventType;
import com.evtetec.data.analytics.util.CTOUtils;

class CTOAppLifecycleCallbacks extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    private boolean isInBackground = true;
    /**
     * The singleton is created lazily, and it keeps the context from the first getInstance call.
     */
    private static CTOAppLifecycleCallbacks instance;
    private Context context;
    /**
     * The last created and last paused activities, which onActivityDestroyed compares with the
     * destroyed one to decide whether the app is ending.
     */
    private Activity createdActivity;
    private Activity pausedActivity;
    private boolean appStarted = false;
    /**
     * Set by a portrait or landscape configuration change, so that the next appEnd call clears it
     * instead of logging END.
     */
    private boolean isOrientationChanging = false;
    private boolean isScreenOffRegistered = false;
    private boolean screenOn = true;

    /**
     * Becomes true at the first onTrimMemory call that reports the UI hidden, and until then
     * onActivityResumed may call setCtoManagedAppLifecycle(false).
     */
    private boolean verified = false;

    /**
     * Static and read only in the constructor: when false, the new instance logs START and
     * FOREGROUND right away; when true, it assumes the app is already started and in the
     * foreground, without logging.
     */
    static boolean ctoInitialized = false;

    public static CTOAppLifecycleCallbacks getInstance(Context activity) {
        if (instance == null)
            instance = new CTOAppLifecycleCallbacks(activity);
        return instance;
    }

    private CTOAppLifecycleCallbacks(Context context) {
        this.context = context;
        if (!ctoInitialized) {
            try {
                appForeground();
            } catch (Exception ex) {
                CTOUtils.logError("error log appStart: " + ex.getMessage());
            }
        } else {
            registeredCallbacks();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        createdActivity = activity;
        pausedActivity = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            screenOn = isScreenOn();
            // setCtoManagedAppLifecycle(false) is called only when all of these hold together: no
            // trim callback has been seen, the screen is on, the receiver is registered, the
            // activity that paused is the one resuming, and the app is still marked as background.
            if (!verified && screenOn && isScreenOffRegistered && pausedActivity == activity) {
                if (isInBackground) {
                    CTOAnalytics.sharedAnalyticsManager().setCtoManagedAppLifecycle(false);
                }
            }
            // Clearing pausedActivity after foregrounding means a later destroy of this activity
            // cannot meet the end check in onActivityDestroyed.
            appForeground();
            pausedActivity = null;
        } catch (Exception ex) {
            CTOUtils.logError("error log appForeground: " + ex.getMessage());
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        pausedActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        try {
            // END needs the process to be out of the foreground and the destroyed activity to be
            // the last paused one and the last created one, or no activity recorded as created.
            // For example, if activity B was created after A, finishing A leaves createdActivity
            // as B, so A's destroy does not end the app.
            if (!checkAppIsForeground() && (createdActivity == null || createdActivity == activity) && pausedActivity == activity)
                appEnd();
        } catch (Exception ex) {
            CTOUtils.logError("Error onActivityDestroyed: " + ex.getMessage());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only portrait or landscape values set the flag, and other configuration changes leave it
        // as it was.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isOrientationChanging = true;
        }
    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN and higher levels mean the app's UI is no longer visible, so the
        // app is moved to the background and the trim path is marked as verified.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            try {
                verified = true;
                appBackground();
            } catch (Exception ex) {
                CTOUtils.logError("error log appBackground: " + ex.getMessage());
            }

        }
    }

    private boolean checkAppIsForeground() {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first entry of getRunningAppProcesses is checked; the app counts as foreground
        // only when that entry is this package and its importance is below the perceptible
        // threshold.
        ActivityManager.RunningAppProcessInfo info = am.getRunningAppProcesses().get(0);
        // 130: perceptible importance (pre-O value)
        return info.processName.equals(context.getPackageName()) && info.importance < ActivityManager.RunningAppProcessInfo.IMPORTANCE_PERCEPTIBLE_PRE_26;
    }

    private void appStart() throws Exception {
        // This guard makes START log once per session, and appEnd resets appStarted so that a
        // later foreground begins a new session.
        if (!appStarted) {
            appStarted = true;
            CTOUtils.logDebug("app START by CTOAppLifecycle");
            CTOAnalytics.sharedAnalyticsManager().logAutoEvent(EventType.START);
        }
    }

    private void appEnd() throws Exception {
        // If the orientation flag is set or the app is still foreground, this call only clears the
        // flag and does not log END.
        if (!isOrientationChanging && isInBackground) {
            unregisterScreenOff();
            appStarted = false;
            CTOUtils.logDebug("app END by CTOAppLifecycle");
            CTOAnalytics.sharedAnalyticsManager().logAutoEvent(EventType.END);
        } else {
            isOrientationChanging = false;
        }
    }

    private void appForeground() throws Exception {
        if (!appStarted)
            appStart();
        // FOREGROUND is logged only on the change from background to foreground while the screen
        // is on, and registering the screen-off receiver afterwards lets turning the screen off
        // produce BACKGROUND.
        if (isInBackground && screenOn) {
            CTOUtils.logDebug("app FOREGROUND by CTOAppLifecycle");
            CTOAnalytics.sharedAnalyticsManager().logAutoEvent(EventType.FOREGROUND);
            isInBackground = false;
            registerScreenOff();
        }
    }

    private void appBackground() throws Exception {
        // BACKGROUND is logged only on the change from foreground to background, so a screen-off
        // broadcast followed by a trim callback logs it once.
        if (!isInBackground) {
            CTOUtils.logDebug("app BACKGROUND by CTOAppLifecycle");
            CTOAnalytics.sharedAnalyticsManager().logAutoEvent(EventType.BACKGROUND);
            unregisterScreenOff();
        }
        isInBackground = true;
        // Resetting the orientation flag here keeps a rotation from before backgrounding from
        // blocking the later END.
        isOrientationChanging = false;
    }

    private void registerScreenOff() {
        screenOn = isScreenOn();
        if (!isScreenOffRegistered) {
            try {
                // When the screen is already off, no screen-off broadcast will come, so the app is
                // moved straight to the background.
                if (screenOn) {
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                    // The receiver is registered on the application context, and
                    // unregisterScreenOff uses that same context to remove it.
                    context.getApplicationContext().registerReceiver(this, intentFilter);
                    isScreenOffRegistered = true;
                } else {
                    appBackground();
                }
            } catch (Exception e) {
                CTOUtils.logDebug("register screen off: " + e.getMessage());
            }
        }
    }

    private boolean isScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm.isScreenOn();
    }

    private void unregisterScreenOff() {
        if (isScreenOffRegistered) {
            try {
                context.getApplicationContext().unregisterReceiver(this);
            } catch (Exception e) {
                CTOUtils.logDebug("unregister screen off: " + e.getMessage());
            }
        }
        // The flag is cleared even when unregistering threw, so the next registerScreenOff makes a
        // fresh registration.
        isScreenOffRegistered = false;
    }

    void clear() {
        unregisterScreenOff();
    }

    /**
     * Marks the app as started and in the foreground without logging, so this instance emits no
     * START or FOREGROUND.
     */
    void registeredCallbacks() {
        appStarted = true;
        isInBackground = false;
    }

    boolean isVerified() {
        return verified;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only screen-off actions are handled, and only while the app is marked foreground;
        // screenOn is set to false before appBackground runs.
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            if (!isInBackground) {
                try {
                    screenOn = false;
                    appBackground();
                } catch (Exception e) {
                    CTOUtils.logDebug("error log appBackground: " + e.getMessage());
                }
            }
        }
    }
}
