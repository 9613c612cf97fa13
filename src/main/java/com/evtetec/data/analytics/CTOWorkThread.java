/*
 * Runs analytics work on named HandlerThreads. A shared "CTOMainThread" thread receives posted and
 * delayed runnables, plus messages that its handler forwards to CTOAnalytics.handleMessage. A
 * shared "CTOThreadQueue" thread serves executeTaskInThreadQueue, and executeInThread starts a new
 * thread that runs one ThreadTask and then quits. Each shared thread is recreated when it is
 * missing or no longer alive, and the static entry points log failures instead of passing them to
 * the caller.
 */
package com.evtetec.data.analytics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.evtetec.data.analytics.util.CTOUtils;

import java.util.concurrent.Executor;

class CTOWorkThread extends HandlerThread implements Executor {
    /**
     * The shared queue thread named "CTOThreadQueue", which getMultiThread replaces once it has
     * stopped.
     */
    private static CTOWorkThread _multiThread;

    private static final String CTOMultiThread = "CTOMultiThread";

    private static final String CTOThreadQueue = "CTOThreadQueue";

    /**
     * synchronized so that callers on different threads get one live thread instead of each
     * creating its own.
     */
    private static synchronized CTOWorkThread getMultiThread() throws Exception {
        if (_multiThread == null || !_multiThread.isAlive()) {
            _multiThread = new CTOWorkThread("CTOThreadQueue");
        }
        return _multiThread;
    }

    private static CTOWorkThread _mainThread;

    private static final String CTOMainThread = "CTOMainThread";

    private static synchronized CTOWorkThread getMainThread() throws Exception {
        if (_mainThread == null || !_mainThread.isAlive()) {
            _mainThread = new CTOWorkThread("CTOMainThread");
        }
        return _mainThread;
    }

    /**
     * The handler is created on first use, and HandlerThread.getLooper waits until the started
     * thread has prepared its looper.
     */
    private Handler handler;

    /**
     * The thread starts at once, so its looper is available by the time getHandler asks for it.
     */
    private CTOWorkThread(String name) throws Exception {
        super(name);
        start();
    }

    public void execute(Runnable command) {
        // Runs the command on the calling thread, and executeTaskInThreadQueue uses this when it
        // is not on the Android main looper.
        command.run();
    }

    private Handler getHandler() {
        if (handler == null) {

            // Only the main analytics thread gets a handler that forwards messages to
            // CTOAnalytics, and a failure there is logged so that handling of later messages goes
            // on.
            if (getName().equals(CTOMainThread)) {
                handler = new Handler(getLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        try {
                            CTOAnalytics.sharedAnalyticsManager().handleMessage(msg);
                        } catch (Exception ex) {
                            CTOUtils.logError("error handle message::: " + msg.arg1 + ex.getMessage());
                        }
                        super.handleMessage(msg);
                    }
                };
            } else
                handler = new Handler(getLooper());
        }
        return handler;
    }

    // Each posted task is mirrored by a message keyed on its hash code so its presence can be queried
    private void post(Runnable task, boolean remove) {
        // With remove set, an earlier queued copy of the same task and its marker are removed
        // first, so the task is not queued twice.
        if (remove)
            removeCallbacks(task);
        getHandler().post(task);
        // On the main analytics thread this marker message also reaches
        // CTOAnalytics.handleMessage, with what set to the task's hash code.
        getHandler().sendEmptyMessage(task.hashCode());
    }

    private void executeThread(final ThreadTask task) {
        // Only a thread named CTOMultiThread runs the task, and it quits afterwards, so each
        // executeInThread call uses up its own thread.
        if (getName().equals(CTOMultiThread))
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    task.executeTask();
                    CTOWorkThread.this.quit();
                }
            });
    }

    private void postDelayed(Runnable task, long delay, boolean remove) {
        if (remove)
            removeCallbacks(task);
        getHandler().postDelayed(task, delay);
        // The marker uses the same delay, so hasTaskInMainThread reports the task from the moment
        // it is scheduled until the marker is delivered.
        getHandler().sendEmptyMessageDelayed(task.hashCode(), delay);
    }

    private void removeCallbacks(Runnable task) {
        getHandler().removeCallbacks(task);
        getHandler().removeMessages(task.hashCode());
    }

    static void sendMessage(int what, int arg1, int arg2, Object o) {
        try {
            // Message.obtain returns a Message aimed at the main analytics handler, which passes
            // what, arg1, arg2 and obj on to CTOAnalytics.handleMessage.
            Message msg = Message.obtain(getMainThread().getHandler(), what, arg1, arg2, o);
            msg.sendToTarget();
        } catch (Exception e) {
            CTOUtils.logError("CTOWorkThread.sendMessage error: " + e.getMessage());
        } catch (Error e) {
            CTOUtils.logError("CTOWorkThread.sendMessage error: " + e.getMessage());
        }
    }

    static void execute(Runnable task, boolean remove) {
        try {
            getMainThread().post(task, remove);
        } catch (Exception e) {
            CTOUtils.logError("CTOWorkThread.execute error: " + e.getMessage());
        } catch (Error e) {
            CTOUtils.logError("CTOWorkThread.execute error: " + e.getMessage());
        }
    }

    static void executeLater(Runnable task, long delay, boolean remove) {
        try {
            getMainThread().postDelayed(task, delay, remove);
        } catch (Exception e) {
            CTOUtils.logError("CTOWorkThread.executeLater error: " + e.getMessage());
        } catch (Error e) {
            CTOUtils.logError("CTOWorkThread.executeLater error: " + e.getMessage());
        }
    }

    static boolean hasTaskInMainThread(Runnable task) {
        try {
            // The answer comes from the hash-code marker rather than the runnable, so another task
            // with the same hash code would also count.
            return getMainThread().getHandler().hasMessages(task.hashCode());
        } catch (Exception e) {
            CTOUtils.logError("CTOWorkThread.hasTaskInMainThread error: " + e.getMessage());
        } catch (Error e) {
            CTOUtils.logError("CTOWorkThread.hasTaskInMainThread error: " + e.getMessage());
        }
        // When the lookup fails, the task is reported as not pending.
        return false;
    }

    static void removeCallbacksFromMainThread(Runnable task) {
        try {
            getMainThread().removeCallbacks(task);
        } catch (Exception e) {
            CTOUtils.logError("CTOWorkThread.removeCallbacks error: " + e.getMessage());
        } catch (Error e) {
            CTOUtils.logError("CTOWorkThread.removeCallbacks error: " + e.getMessage());
        }
    }

    static void executeInThread(ThreadTask task) {
        try {
            // A new thread is created for each call, and because it quits after its task, the
            // calls share no thread.
            CTOWorkThread workThread = new CTOWorkThread(CTOMultiThread);
            workThread.executeThread(task);
        } catch (Exception e) {
            CTOUtils.logError("CTOWorkThread.executeInThread error: " + e.getMessage());
        }
    }

    static void executeTaskInThreadQueue(Runnable task) {
        try {
            // On the Android main thread the task is queued on CTOThreadQueue, and on any other
            // thread it runs synchronously on the caller's thread.
            if (Looper.myLooper() == Looper.getMainLooper())
                getMultiThread().post(task, false);
            else
                getMultiThread().execute(task);
        } catch (Exception e) {
            CTOUtils.logError("CTOWorkThread.executeTaskInThreadQueue error: " + e.getMessage());
        } catch (Error e) {
            CTOUtils.logError("CTOWorkThread.executeTaskInThreadQueue error: " + e.getMessage());
        }
    }

    /**
     * A one-method callback that executeInThread runs once on its own thread.
     */
    interface ThreadTask {
        void executeTask();
    }
}
