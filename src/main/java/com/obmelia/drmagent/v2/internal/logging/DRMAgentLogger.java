package com.obmelia.drmagent.v2.internal.logging;

import android.util.Log;

import com.obmelia.drmagent.v2.DRMLogLevel;

/**
 * The agent's log: android.util.Log under the agent's tags, at the level the agent was created
 * with (DETAIL adds verbose and debug lines). Messages with arguments are String.format patterns.
 */
public final class DRMAgentLogger {

    private static volatile DRMLogLevel level = DRMLogLevel.INFO;

    private DRMAgentLogger() {
    }

    public static void setLogLevel(DRMLogLevel logLevel) {
        level = logLevel;
    }

    public static boolean isLoggableV() {
        return level == DRMLogLevel.DETAIL;
    }

    public static boolean isLoggableD() {
        return level == DRMLogLevel.DETAIL;
    }

    public static void v(String tag, String message, Object... args) {
        if (isLoggableV()) {
            Log.v(tag, format(message, args));
        }
    }

    public static void d(String tag, String message, Object... args) {
        if (isLoggableD()) {
            Log.d(tag, format(message, args));
        }
    }

    public static void i(String tag, String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void w(String tag, String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    public static void e(String tag, String message, Object... args) {
        Log.e(tag, format(message, args));
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /** A line logged by the native core, at an android.util.Log priority. */
    public static void storeNativeLogEvent(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }

    private static String format(String message, Object... args) {
        return args == null || args.length == 0 ? message : String.format(message, args);
    }
}
