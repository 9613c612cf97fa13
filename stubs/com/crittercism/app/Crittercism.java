// Stand-in for the Crittercism (Apteligent) SDK (not served here). The monitoring service is not
// rebuilt: it keeps the app id and which user flows are open, and logs flows and breadcrumbs.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class Crittercism {

    private static final String TAG = "Crittercism";
    private static final Set<String> openFlows = new HashSet<>();
    private static String appId;

    private Crittercism() {
    }

    public static synchronized void initialize(Context context, String appId) {
        Crittercism.appId = appId;
    }

    public static synchronized void beginUserflow(String name) {
        openFlows.add(name);
        Log.d(TAG, "begin " + name);
    }

    public static synchronized void endUserflow(String name) {
        close(name, "end");
    }

    public static synchronized void failUserflow(String name) {
        close(name, "fail");
    }

    public static synchronized void cancelUserflow(String name) {
        close(name, "cancel");
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.d(TAG, "breadcrumb " + breadcrumb);
    }

    private static void close(String name, String how) {
        if (openFlows.remove(name)) {
            Log.d(TAG, how + " " + name);
        }
    }
}
