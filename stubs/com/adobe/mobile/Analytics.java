// Stand-in for the Adobe Mobile SDK's Analytics (not served here). The analytics service is not
// rebuilt: states and actions are accepted and logged.
package com.adobe.mobile;

import android.util.Log;

import java.util.Map;

public final class Analytics {

    private static final String TAG = "AdobeMobile";

    private Analytics() {
    }

    public static void trackState(String state, Map<String, Object> contextData) {
        Log.d(TAG, "state " + state + " " + contextData);
    }

    public static void trackAction(String action, Map<String, Object> contextData) {
        Log.d(TAG, "action " + action + " " + contextData);
    }
}
