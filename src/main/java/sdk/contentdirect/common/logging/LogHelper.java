/*
 * Conversion runs both ways. toJavaLevel matches each Android priority exactly, while
 * toAndroidLevel works by thresholds, so any level, custom ones included, lands in the band it
 * reaches. The two are not inverses: for example, ASSERT becomes SEVERE, which comes back as
 * ERROR.
 */
package sdk.contentdirect.common.logging;

import android.util.Log;

import java.util.logging.Level;

/**
 * Maps between Android log priorities and java.util.logging levels.
 */
public class LogHelper {

    public static Level toJavaLevel(int androidLevel) {
        switch (androidLevel) {
            case Log.VERBOSE:
                return Level.FINEST;
            case Log.DEBUG:
                return Level.FINE;
            case Log.INFO:
                return Level.INFO;
            case Log.WARN:
                return Level.WARNING;
            case Log.ERROR:
            case Log.ASSERT:
                return Level.SEVERE;
            default:
                // Any other value, such as 0, becomes OFF.
                return Level.OFF;
        }
    }

    public static int toAndroidLevel(Level level) {
        if (level == null) {
            // 0 matches no Android priority constant.
            return 0;
        }
        int value = level.intValue();
        // Checks run from the highest threshold down, so CONFIG (700) fails WARNING and INFO but
        // passes FINE (500) and becomes DEBUG.
        if (value >= Level.SEVERE.intValue()) {
            return Log.ERROR;
        } else if (value >= Level.WARNING.intValue()) {
            return Log.WARN;
        } else if (value >= Level.INFO.intValue()) {
            return Log.INFO;
        } else if (value >= Level.FINE.intValue()) {
            return Log.DEBUG;
        }
        // FINER, FINEST and ALL end up here.
        return Log.VERBOSE;
    }
}
