package com.evtetec.id.android.annotation;

/**
 * Measures the time from its creation, started by the method named as its origin.
 */
public class StopWatch {

    private final String origin;
    private final long startTime;
    private long stopTime;

    public StopWatch(String origin) {
        this.origin = origin;
        this.startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

    public String getOrigin() {
        return origin;
    }

    /**
     * Time from start to stop, or to now while the watch still runs.
     */
    public long getTotalTimeMillis() {
        return (stopTime == 0 ? System.currentTimeMillis() : stopTime) - startTime;
    }

    public long getElapsedTimeMillis() {
        return System.currentTimeMillis() - startTime;
    }
}
