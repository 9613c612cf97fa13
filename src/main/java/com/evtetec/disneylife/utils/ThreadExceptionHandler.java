package com.evtetec.disneylife.utils;

/**
 * The app's default handler for uncaught exceptions: logs the exception, then hands it on to the
 * handler that was in place before (the platform's, which ends the process).
 */
public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogUtils.makeLogTag(ThreadExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler _previous;

    public ThreadExceptionHandler() {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // A second Application in the same process (as under tests) hands on to the first one's.
        _previous = previous instanceof ThreadExceptionHandler ? ((ThreadExceptionHandler) previous)._previous : previous;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        android.util.Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        if (_previous != null) {
            _previous.uncaughtException(thread, throwable);
        }
    }
}
