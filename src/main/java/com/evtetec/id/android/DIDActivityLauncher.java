/*
 * Holds the activity class to start. For each request it checks the activity, puts the request in
 * the intent extras and starts the activity for a result.
 */
package com.evtetec.id.android;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts one of the SDK's activities for a request, from a live activity only, and announces the
 * launch through DIDActivityLaunchBroadcast.
 */
public class DIDActivityLauncher {

    private static final String TAG = DIDActivityLauncher.class.getSimpleName();
    /**
     * Package-private extra key under which the request is put into the launch intent.
     */
    static final String REQUEST_EXTRA_NAME = "com.evtetec.id.android.REQUEST";

    private final Class<? extends Activity> activityClass;

    public DIDActivityLauncher(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public boolean attemptLaunch(Activity activity, DIDRequest request) {
        if (!DIDUtils.isContextAlive(activity)) {
            DIDLogger.w(TAG, "Cannot launch " + activityClass.getSimpleName() + " from a finished activity");
            return false;
        }
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra(REQUEST_EXTRA_NAME, request);
        // The request supplies the code, so the caller's onActivityResult can match the result to
        // this request by that code.
        activity.startActivityForResult(intent, request.getRequestCode());
        // Sent only after the start call. A dead activity returns false before any intent or
        // broadcast is made.
        DIDActivityLaunchBroadcast.broadcast(activity, request);
        return true;
    }
}
