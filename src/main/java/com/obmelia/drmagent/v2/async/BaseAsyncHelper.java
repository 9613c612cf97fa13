/*
 * Runs asynchronous work on one shared background thread and delivers the outcome on a Looper the
 * caller chooses. getInstance lazily builds a single-thread executor used by the whole process.
 * start submits a Worker, which runs the item on that thread and is also a Handler bound to the
 * caller's Looper, so it can post onWorkComplete or onWorkError back to that Looper's thread.
 * releaseInstance shuts the executor down and clears it, so the next getInstance builds a new one.
 * CreationWorkItem lets an item keep the object it built, so the completion callback can read it.
 */
package com.obmelia.drmagent.v2.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Common base class for managing asynchronous operations for a DRM Agent object.
 */
class BaseAsyncHelper {

    /**
     * Internal singleton object used to run the work of an async operation outside of the calling thread.
     */
    static final class WorkItemExecutor {

        /**
         * Volatile so that a thread reading it outside the lock sees a fully built executor; it is
         * null until the first getInstance and again after releaseInstance.
         */
        private static volatile WorkItemExecutor workItemExecutor = null;

        static WorkItemExecutor getInstance() {
            // Copied to a local so that the fast path reads the volatile field only once.
            WorkItemExecutor instance = workItemExecutor;
            if (instance == null) {
                synchronized (WorkItemExecutor.class) {
                    // Checked again under the class lock, so two threads that both saw null create
                    // only one executor.
                    instance = workItemExecutor;
                    if (instance == null) {
                        instance = new WorkItemExecutor(WorkItemExecutor.class.getSimpleName() + " thread");
                        workItemExecutor = instance;
                    }
                }
            }

            return instance;
        }

        /**
         * Uses the same class lock as the creation block in getInstance, so a release cannot
         * interleave with a creation; shutdown still lets items that were already submitted run.
         */
        static synchronized void releaseInstance() {
            if (workItemExecutor != null) {
                workItemExecutor.shutDownExecutorService();
                workItemExecutor = null;
            }
        }

        interface WorkItem {
            void performWork();
        }

        /**
         * onWorkError gets any Exception thrown by performWork; an Error is not caught, so neither
         * callback runs for one.
         */
        interface WorkItemCallback {
            void onWorkComplete(WorkItem workItem);

            void onWorkError(Exception e);
        }

        private final ExecutorService mWorkerExecutorService;

        /**
         * A single-thread executor, so items run one at a time in the order they were submitted.
         */
        private WorkItemExecutor(final String threadName) {
            mWorkerExecutorService = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    return new Thread(r, threadName);
                }
            });
        }

        /**
         * handlerLooper picks the thread that gets the callbacks; the main Looper sends them to
         * the UI thread.
         */
        void start(Looper handlerLooper, WorkItem workItem, WorkItemCallback workItemCallback) {
            mWorkerExecutorService.submit(new Worker(handlerLooper, workItem, workItemCallback));
        }

        private void shutDownExecutorService() {
            if (mWorkerExecutorService != null) {
                mWorkerExecutorService.shutdown();
            }
        }

        private final class Worker extends Handler  implements Runnable {

            private final WorkItem mWorkItem;
            private final WorkItemCallback mWorkItemCallback;

            Worker(Looper handlerLooper, WorkItem workItem, WorkItemCallback workItemCallback) {
                super(handlerLooper);
                mWorkItem = workItem;
                mWorkItemCallback = workItemCallback;
            }

            public void run() {
                try {
                    mWorkItem.performWork();
                    // Posted only after performWork returns, so the completion callback runs on
                    // the Looper thread and never on the worker thread.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mWorkItemCallback.onWorkComplete(mWorkItem);
                        }
                    });
                }
                catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mWorkItemCallback.onWorkError(e);
                        }
                    });
                }
            }
        }
    }

    /**
     * Utility class for operations that create and must return an object.
     *
     * @param <T> Type of object returned when the async operation completes.
     */
    static abstract class CreationWorkItem<T> implements WorkItemExecutor.WorkItem {

        /**
         * Stays null until a subclass calls setCreatedObject, normally inside performWork.
         */
        private T mCreatedObject;

        T getCreatedObject() {
            return mCreatedObject;
        }

        void setCreatedObject(T createdObject) {
            mCreatedObject = createdObject;
        }

        public abstract void performWork();
    }
}
