/*
 * Helper functions for event fields and request parameters: URL validation, the current epoch
 * second, hour and weekday, and URL-encoded JSON for a list of events.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;

final class CountlyUtils {
    static boolean isValidUrl(String str) {
        boolean rv = false;
        // Null or empty strings are invalid without parsing; otherwise valid means java.net.URL
        // accepts the form, with no connection attempted.
        if (str != null && str.length() > 0) {
            try {
                new URL(str);
                rv = true;
            } catch (MalformedURLException e) {
            }
        }
        return rv;
    }

    static int currentTimestamp() {
        // Milliseconds divided down to whole seconds and cast to int, so 1,700,000,000,999 ms
        // becomes 1,700,000,000.
        return (int)(System.currentTimeMillis() / 1000);
    }

    static int currentHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    // 0 = Sunday, 1 = Monday, ..., 6 = Saturday
    static int dayOfWeek() {
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
        case Calendar.MONDAY:
            return 1;
        case Calendar.TUESDAY:
            return 2;
        case Calendar.WEDNESDAY:
            return 3;
        case Calendar.THURSDAY:
            return 4;
        case Calendar.FRIDAY:
            return 5;
        case Calendar.SATURDAY:
            return 6;
        }
        // Sunday, the only day not listed, falls through to this 0.
        return 0;
    }

    static String encodeEvents(final List<CountlyEvent> events) {
        JSONArray a = new JSONArray();
        for (final CountlyEvent event : events) {
            a.put(event.toJson());
        }
        try {
            // Percent-encodes the JSON array text so it can go directly into the events query
            // parameter.
            return URLEncoder.encode(a.toString(), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new CountlyRuntimeException(ex.getMessage());
        }
    }
}
