// Stand-in for the Adobe Mobile SDK's Config (not served here). The analytics service is not
// rebuilt: it keeps the context, the user identifier and whether lifecycle data is being collected.
package com.adobe.mobile;

import android.app.Activity;
import android.content.Context;

public final class Config {

    private static Context context;
    private static String userIdentifier;
    private static boolean collectingLifecycleData;

    private Config() {
    }

    public static void setContext(Context context) {
        Config.context = context.getApplicationContext();
    }

    public static void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public static void collectLifecycleData(Activity activity) {
        collectingLifecycleData = true;
    }

    public static void pauseCollectingLifecycleData() {
        collectingLifecycleData = false;
    }
}
