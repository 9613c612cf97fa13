package sdk.contentdirect.common;

import java.util.logging.Level;

/**
 * Logs how long a piece of work took, from begin to the log call.
 */
public class LogExecutionTime {

    private long mBegin;

    public void begin() {
        mBegin = System.currentTimeMillis();
    }

    public void log(Level level, String message) {
        SdkLog.getLogger().log(level, message + ": " + (System.currentTimeMillis() - mBegin) + " ms");
    }
}
