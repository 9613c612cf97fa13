package sdk.contentdirect.common;

/**
 * Measures time between start and stop in milliseconds. While running, the elapsed time counts up
 * to now; after stop it stays at the stop time until the next start.
 */
public class StopWatch {

    private long mStart;
    private long mStop;
    private boolean mRunning;

    public void start() {
        mStart = System.currentTimeMillis();
        mRunning = true;
    }

    public void stop() {
        mStop = System.currentTimeMillis();
        mRunning = false;
    }

    public long getElapsedTime() {
        return (mRunning ? System.currentTimeMillis() : mStop) - mStart;
    }

    public long getElapsedTimeSecs() {
        return getElapsedTime() / 1000;
    }
}
