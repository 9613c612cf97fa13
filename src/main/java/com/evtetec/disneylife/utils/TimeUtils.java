/*
 * Turns a millisecond count into a clock-style duration string.
 */
package com.evtetec.disneylife.utils;

import java.util.Locale;

public class TimeUtils {

    /** A duration as "H:MM:SS", or "M:SS" under an hour. */
    public static String timeStringFromMS(int milliseconds) {
        // Leftover milliseconds are dropped: 3,725,400 ms is 3725 s, so 1 h, 2 min and 5 s, giving
        // "1:02:05".
        int totalSeconds = milliseconds / 1000;
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
