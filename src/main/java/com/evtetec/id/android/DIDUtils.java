package com.evtetec.id.android;

import android.app.Activity;
import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * JSON, time and context helpers shared by the SDK.
 */
public class DIDUtils {

    private static final String TAG = DIDUtils.class.getSimpleName();
    private static final String ISO_8601_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    public static boolean isNullOrEmpty(JSONObject json) {
        return json == null || json.length() == 0;
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True when the object holds the key with a value other than JSON null.
     */
    public static boolean hasKey(JSONObject json, String key) {
        return json != null && key != null && json.has(key) && !json.isNull(key);
    }

    public static String getString(JSONObject json, String key) {
        return hasKey(json, key) ? json.optString(key, null) : null;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return hasKey(json, key) && json.optBoolean(key, false);
    }

    private static SimpleDateFormat iso8601() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_8601_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String toISO8601Time(long milliseconds) {
        return iso8601().format(new Date(milliseconds));
    }

    /**
     * Milliseconds since the epoch for an ISO 8601 time, or 0 when the text is empty or not a time.
     */
    public static long toUnixTime(String iso8601Time) {
        if (isNullOrEmpty(iso8601Time)) {
            return 0;
        }
        try {
            return iso8601().parse(iso8601Time).getTime();
        } catch (ParseException e) {
            DIDLogger.d(TAG, "Not an ISO 8601 time: " + iso8601Time);
            return 0;
        }
    }

    /**
     * A context is alive unless it is an activity that is finishing or destroyed.
     */
    public static boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }

    public static String stackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
