package sdk.contentdirect.common.throttle;

import java.util.Date;

/**
 * Lets a call through at most once per threshold.
 */
public class MethodCallThrottle {

    private final long mThresholdMs;
    private long mLastCall;

    public MethodCallThrottle(long thresholdMs) {
        mThresholdMs = thresholdMs;
    }

    /**
     * True when the threshold has passed since the last call let through; the call is then let
     * through at now.
     */
    public synchronized boolean isTimeDiffOverThreshold(Date now) {
        if (now.getTime() - mLastCall >= mThresholdMs) {
            mLastCall = now.getTime();
            return true;
        }
        return false;
    }

    public void callMethod(Runnable method) {
        if (isTimeDiffOverThreshold(new Date())) {
            method.run();
        }
    }
}
