// Stand-in for the Kochava tracker's Feature (not served here). The attribution service is not
// rebuilt: the tracker keeps the parameters it was made with and logs the events it is given.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Feature {

    private static boolean errorDebug;

    private final Map<String, Object> params;

    public Feature(Context context, HashMap<String, Object> params) {
        this.params = new HashMap<>(params);
    }

    public static void setErrorDebug(boolean debug) {
        errorDebug = debug;
    }

    public void event(String name, String data) {
        Log.d("Kochava", params.get(INPUTITEMS.KOCHAVA_APP_ID) + " event " + name + ": " + data);
    }

    public static final class INPUTITEMS {
        public static final String KOCHAVA_APP_ID = "kochava_app_id";

        private INPUTITEMS() {
        }
    }
}
