package sdk.contentdirect.common.logging;

import android.util.Log;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * Formats a log record as its message, followed by the stack trace of its throwable if it has one.
 */
public class ThrowableFormatter extends Formatter {

    private static final ThrowableFormatter instance = new ThrowableFormatter();

    public static ThrowableFormatter getInstance() {
        return instance;
    }

    @Override
    public String format(LogRecord record) {
        String message = formatMessage(record);
        Throwable thrown = record.getThrown();
        if (thrown != null) {
            message = message + "\n" + Log.getStackTraceString(thrown);
        }
        return message;
    }
}
