package com.evtetec.disneylife.utils;

/**
 * The app's default handler for uncaught exceptions: logs the exception, then hands it on to the
 * handler that was in place before (the platform's, which ends the process).
 */
public class ThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = LogUtils.makeLogTag(ThreadExceptionHandler.class);

    private final Thread.UncaughtExceptionHandler _previous;

    public ThreadExceptionHandler() {
        _previous = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        android.util.Log.e(TAG, "Uncaught exception in thread " + thread.getName(), throwable);
        if (_previous != null) {
            _previous.uncaughtException(thread, throwable);
        }
    }
}
