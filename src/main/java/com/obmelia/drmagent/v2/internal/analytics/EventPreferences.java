/*
 * Records in private shared preferences whether the first-launch event was sent and in which month
 * the playback event was last sent. The monthly check compares the stored month key with the
 * current one, so the playback event becomes sendable again each new calendar month. The writers
 * are synchronized on the class and commit synchronously.
 */
package com.obmelia.drmagent.v2.internal.analytics;

import android.content.Context;

import java.util.Calendar;

final class EventPreferences {
    synchronized static void markFirstLaunchSent(Context context) {
        context.getSharedPreferences("drm_countly_private_preferences",Context.MODE_PRIVATE).edit().putBoolean("was_first_launch_event_sent", true).commit();
    }
    static boolean wasMonthlyEventSent(Context context) {
        final String monthEventSentId = context.getSharedPreferences("drm_countly_private_preferences",Context.MODE_PRIVATE).getString("month_and_year_event_was_sent", "");
        final String currentMonthAndYearId = currentMonthKey();
        return currentMonthAndYearId.equals(monthEventSentId);
    }
    synchronized static void markMonthlyEventSent(final Context context) {
        final String currentMonthAndYearId = currentMonthKey();
        context.getSharedPreferences("drm_countly_private_preferences",Context.MODE_PRIVATE).edit().putString("month_and_year_event_was_sent", currentMonthAndYearId).commit();
    }
    
    private static String currentMonthKey() {
        // Calendar.MONTH is 0-based, so one is added: the third month of a year gives 3_ followed
        // by the four-digit year.
        return Integer.toString(Calendar.getInstance().get(Calendar.MONTH) + 1) + "_" + Calendar.getInstance().get(Calendar.YEAR);
    }
}
