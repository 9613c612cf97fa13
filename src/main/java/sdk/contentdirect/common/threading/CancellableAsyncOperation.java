package sdk.contentdirect.common.threading;

/**
 * Work that runs on another thread and can be cancelled. The worker checks getIsCancelled between
 * steps and calls onCancelled when it stops for it; blockingCancel waits until the worker is done.
 */
public abstract class CancellableAsyncOperation {

    private volatile boolean mIsCancelled;
    private volatile boolean mDoingWork;

    public boolean getIsCancelled() {
        return mIsCancelled;
    }

    protected void setIsCancelled(boolean isCancelled) {
        mIsCancelled = isCancelled;
    }

    public boolean isDoingWork() {
        return mDoingWork;
    }

    protected synchronized void setDoingWork(boolean doingWork) {
        mDoingWork = doingWork;
        if (!doingWork) {
            notifyAll();
        }
    }

    protected void onCancelled() {
        setDoingWork(false);
    }

    public synchronized void blockingCancel() {
        mIsCancelled = true;
        while (mDoingWork) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
