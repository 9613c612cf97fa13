/*
 * Creates threads that set a fixed Android thread priority from inside the new thread before
 * running the given task, so every task an executor runs through this factory runs at that
 * priority.
 */
package sdk.contentdirect.common.concurrency;

import android.os.Process;

import java.util.concurrent.ThreadFactory;

public class PrioritizedThreadFactory implements ThreadFactory {
    private final int priority;

    /**
     * Constructor
     * @param priority  Android thread priority
     */
    public PrioritizedThreadFactory(int priority) {
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Runnable wrapperRunnable = () -> {
            Process.setThreadPriority(priority);
            runnable.run();
        };
        return new Thread(wrapperRunnable, "Prioritized Thread prio " + priority);
    }
}
