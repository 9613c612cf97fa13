/*
 * Static wrappers over android.util.Log that add a fixed prefix to each tag. Each message passes
 * through String.valueOf, so a null message is logged as the text null.
 */
package com.evtetec.id.android;

import android.util.Log;

/**
 * The SDK's log: every line goes to the platform log under the SDK's tag prefix.
 */
public class DIDLogger {

    /**
     * A tag of "Session" is logged as "OneID:Session".
     */
    private static final String PREFIX = "OneID:";

    public static void d(String tag, String message) {
        Log.d(PREFIX + tag, String.valueOf(message));
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(PREFIX + tag, String.valueOf(message), throwable);
    }

    public static void i(String tag, String message) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void i(String tag, String message, Throwable throwable) {
        Log.i(PREFIX + tag, String.valueOf(message), throwable);
    }

    public static void v(String tag, String message) {
        Log.v(PREFIX + tag, String.valueOf(message));
    }

    public static void w(String tag, String message) {
        Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message) {
        Log.e(PREFIX + tag, String.valueOf(message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(message), throwable);
    }

    /**
     * Log.wtf reports a condition that should never happen; depending on system settings, the
     * platform may treat it more severely than an error-level line.
     */
    public static void wtf(String tag, String message, Throwable throwable) {
        Log.wtf(PREFIX + tag, String.valueOf(message), throwable);
    }

    /**
     * Uses the throwable's own string form as the message, which becomes "null" when a null
     * throwable is passed.
     */
    public static void logException(String tag, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(throwable), throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(message), throwable);
    }
}
