/*
 * Builds a Date from separate calendar fields, using the device's default time zone and locale.
 */
package sdk.contentdirect.common.datetime;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static Date getDate(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        // Month is zero-based as in Calendar, so 0 is January; the default lenient calendar rolls
        // values that are out of range forward, so day 32 of month 0 becomes February 1.
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

}
