/*
 * Runs an inactivity timer on an Android Handler. Each resetActivityTimer cancels the pending
 * check and schedules a new one INACTIVE_TIMEOUT later, while stopActivityTimer only cancels it.
 * When the check fires, it does nothing on the auth, player or web view screens or while the app
 * is in the background; otherwise it asks MainActivity, if one exists, to return to the auth
 * screen. The check does not reschedule itself, so after a skipped or completed run nothing fires
 * until the next reset.
 */
package com.evtetec.disneylife.managers;

import android.os.Handler;

import com.evtetec.disneylife.readium.WebViewActivity;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.activities.AuthActivity;
import com.evtetec.disneylife.views.activities.BasePlayerActivity;
import com.evtetec.disneylife.views.activities.MainActivity;

public class InteractionManager {

    private static final String TAG = "InteractionManager";
    /**
     * 15 × 60,000 ms = 900,000 ms, which is 15 minutes.
     */
    public static final long INACTIVE_TIMEOUT = 15 * 60000;
    private static InteractionManager ourInstance;
    private HorizonAppBase horizonApp;

    private Handler _handler;
    private Runnable _inactiveRunnable;

    public static InteractionManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new InteractionManager();
        }
        return ourInstance;
    }

    public InteractionManager() {
        this.horizonApp = HorizonAppBase.getInstance();
        // The no-argument Handler binds to the Looper of the constructing thread. The first
        // getInstance call must therefore come from a thread that has a Looper, and the check runs
        // on that thread.
        _handler = new Handler();
        _inactiveRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "INACTIVE USER");
                if(HorizonApp.getCurrentActivity() instanceof AuthActivity){
                    return;
                }
                if(HorizonApp.getCurrentActivity() instanceof BasePlayerActivity){
                    return;
                }
                if(HorizonApp.getCurrentActivity() instanceof WebViewActivity){
                    return;
                }
                if(horizonApp.isBackground()){
                    return;
                }

                if(MainActivity.getInstance() != null){
                    MainActivity.getInstance().returnToAuthActivity(false, false);
                }
            }
        };
    }

    public void resetActivityTimer() {
        Log.d(TAG, "resetActivityTimer");
        _handler.removeCallbacks(_inactiveRunnable);
        _handler.postDelayed(_inactiveRunnable, INACTIVE_TIMEOUT);
    }

    public void stopActivityTimer() {
        Log.d(TAG, "stopActivityTimer");
        _handler.removeCallbacks(_inactiveRunnable);
    }
}
