package sdk.contentdirect.common.utilities;

import java.util.Locale;

/**
 * Player helpers.
 */
public class Tools {

    /**
     * A duration in seconds as m:ss, or h:mm:ss from an hour on.
     */
    public static String convertToNiceTime(long seconds) {
        long s = Math.max(0, seconds);
        long hours = s / 3600;
        long minutes = (s % 3600) / 60;
        long secs = s % 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs)
                : String.format(Locale.US, "%d:%02d", minutes, secs);
    }
}
