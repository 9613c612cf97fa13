package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Objects count as active from obtain until release. Released objects wait in the inactive list,
 * which holds at most maxInactiveSize (100); any beyond that are disposed. Obtain and release
 * change the lists under a single lock.
 */
public abstract class ObjectPool<T> {

    private final String logTag;
    private List<T> activeObjects;
    private List<T> inactiveObjects;
    private Lock lock = new ReentrantLock();
    private boolean closed = false;

    private int maxInactiveSize = 100;

    protected ObjectPool(String tag) {
        this.logTag = tag;
        this.activeObjects = new LinkedList<>();
        this.inactiveObjects = new LinkedList<>();
    }

    /**
     * Obtains an instance of T to be used. The returned instance is either one from the pool (i.e. was previously
     * released) or a newly created one.
     * The obtained instance is guaranteed to be compatible with param when implementations are overridden.
     * 
     * @param param
     *            an object that defines the intended usage for the returned instance
     * @return an instance of T
     */
    private T obtainInternal(Object param) {
        T o = null;
        this.lock.lock();
        // Takes the first compatible inactive object. Every incompatible one passed on the way is
        // removed and disposed, not kept: with inactive [small, large] and a large request, small
        // is disposed.
        Iterator<T> itr = this.inactiveObjects.iterator();
        try {
            // Checked under the lock, so obtain fails with INVALID_STATE once shutdown has marked
            // the pool closed.
            if (this.closed) {
                throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE);
            }
            while (itr.hasNext()) {
                o = itr.next();
                itr.remove();
                if (isCompatible(o, param)) {
                    reset(o, param);
                    break;
                }
                dispose(o);
                o = null;
            }

            // A newly created object is not checked with isCompatible; createObject alone must
            // satisfy param.
            if (o == null) {
                o = createObject(param);
            }

            // release looks objects up by identity, so each handed-out instance is tracked exactly
            // once here.
            this.activeObjects.add(o);

            return o;
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Obtains an instance of T to be used. The returned instance is either one from the pool (i.e. was previously
     * released) or a newly created one.
     * The obtained instance is guaranteed to be compatible with param when implementations are overridden.
     * 
     * @param param
     *            an object that defines the intended usage for the returned instance
     * @return an instance of T
     */
    public final T obtainSized(Object param) {
        return obtainInternal(param);
    }

    /**
     * Simply calls {@link #obtainInternal(Object)} with a <code>null</code> value.
     */
    public final T obtain() {
        // Passes a null param; ByteArrayPool rejects this, and ByteBufferPool then uses
        // defaultCapacity.
        return obtainInternal(null);
    }

    /**
     * Releases multiple objects at once, by calling {@link #release(Object)} for each object in this list
     * 
     * @param objects
     *            list of objects to be released
     */
    public final void releaseAll(List<T> objects) {
        for (T o : objects) {
            // Stops at the first release that throws; objects before it stay released and later
            // ones stay active.
            this.release(o);
        }
    }

    /**
     * Releases an instance of T obtained from this pool.
     * Those instances will then be available for reuse, in order to avoid costly object creation.
     * When an object is to be released, it is removed from the active objects collection; an exception is thrown if
     * it is not there or is there more than once, or if it already exists in the inactive objects collection.
     * When the inactive collection is full the object is disposed instead of being pooled.
     * 
     * @param o
     *            the object to be released, cannot be <code>null</code>
     */
    public final void release(T o) {
        // A null object is rejected before the lock is taken.
        DRMUtilities.checkNotNull("object", o);
        this.lock.lock();
        try {
            if (!this.closed) {
                // Make sure an instance is not in the activeInstances and the inactiveInstances.
                boolean foundInactive = false;
                boolean foundActive = false;

                // Compares by identity, so equal but distinct objects are separate entries. The
                // whole list is scanned so a duplicate is reported rather than left behind.
                for (Iterator<T> itr = this.activeObjects.iterator(); itr.hasNext();) {
                    if (itr.next() == o) {
                        if (!foundActive) {
                            foundActive = true;
                            itr.remove();
                        } else {
                            throw new DRMAgentException("Object to be released found twice in the active collection",
                                    DRMError.INVALID_STATE);
                        }
                    }
                }
                if (!foundActive) {
                    throw new DRMAgentException("Object to be released does not exist in the active collection",
                            DRMError.INVALID_STATE);
                }

                // Rejects an instance that would otherwise sit in the inactive list twice.
                for (T result : this.inactiveObjects) {
                    if (result == o) {
                        foundInactive = true;
                        break;
                    }
                }
                if (foundInactive) {
                    throw new DRMAgentException("Object to be released already exists in the inactive collection",
                            DRMError.INVALID_STATE);
                }

                // The cap bounds idle memory: when 100 objects are already idle, the released one
                // is disposed immediately.
                if (this.inactiveObjects.size() < this.maxInactiveSize) {
                    this.inactiveObjects.add(o);
                } else {
                    this.dispose(o);
                }
            } else {
                throw new DRMAgentException("Object pool is shutdown", DRMError.INVALID_STATE);
            }
        } finally {
            this.lock.unlock();
        }
    }

    /**
     * Called to verify that a pooled object is compatible with the parameter of an obtain call.
     * 
     * @param object
     *            pooled object.
     * @param param
     *            parameter of the obtain call.
     * @return true by default.
     */
    protected boolean isCompatible(T object, Object param) {
        return true;
    }

    /**
     * Called when an instance leaves the pool without being reused.
     * 
     * @param object
     *            instance to be disposed.
     */
    protected void dispose(T object) {
    }

    /**
     * Called to allow objects to execute initialization operations at the time they are obtained.
     * 
     * @param object
     *            object obtained.
     * @param param
     *            parameter of obtain call.
     */
    protected void reset(T object, Object param) {
    }

    /**
     * Create a new object of type T.
     * 
     * @param param
     *            parameter of the obtain call.
     * @return instance of type T.
     */
    protected abstract T createObject(Object param);

    /**
     * Cleanup the pool.
     */
    final void shutdown() {
        // Active objects are disposed as well, so holders must stop using them; for ByteBufferPool
        // this releases the native buffer.
        if (!this.activeObjects.isEmpty()) {
            DRMAgentLogger.w(logTag, "Cleaning out pool and we have active instances hanging around!");
        }

        this.lock.lock();
        try {
            if (!this.closed) {
                // Marking the pool closed before emptying the lists makes concurrent obtain and
                // release calls fail with INVALID_STATE.
                this.closed = true;

                for (T o : this.activeObjects) {
                    this.dispose(o);
                }
                this.activeObjects.clear();
                for (T o : this.inactiveObjects) {
                    this.dispose(o);
                }
                this.inactiveObjects.clear();
            } else {
                DRMAgentLogger.w(logTag, "Already shutdown, will return");
            }
        } finally {
            this.lock.unlock();
        }
    }

    public static ByteBufferPool getByteBufferPool() {
        return ByteBufferPool.getInstance();
    }

    public static LogEntryPool getLogEntryPool() {
        return LogEntryPool.getInstance();
    }

    public static ByteArrayPool getByteArrayPool() {
        return ByteArrayPool.getInstance();
    }

    /**
     * Statistics are only dumped when verbose logging is on. getInstance there creates any pool
     * that did not exist yet, and destroyInstance then shuts it down again.
     */
    public static void shutdownAll() {

        if (DRMAgentLogger.isLoggableV()) {
            BandwidthMonitorPool.getInstance().dumpStatistics();
            BandwidthStatisticsPool.getInstance().dumpStatistics();
            BandwidthSegmentAveragePool.getInstance().dumpStatistics();
            ByteBufferPool.getInstance().dumpStatistics();
            ByteArrayPool.getInstance().dumpStatistics();
            LogEntryPool.getInstance().dumpStatistics();
        }

        BandwidthMonitorPool.destroyInstance();
        BandwidthStatisticsPool.destroyInstance();
        BandwidthSegmentAveragePool.destroyInstance();
        ByteBufferPool.destroyInstance();
        ByteArrayPool.destroyInstance();
        LogEntryPool.destroyInstance();
    }

    /**
     * List sizes are read without taking the lock.
     */
    final void dumpStatistics() {
        DRMAgentLogger.v(logTag, "Dumping object pool statistics for " + this.getClass().getName());
        DRMAgentLogger.v(logTag, "  Active:    " + this.activeObjects.size());
        DRMAgentLogger.v(logTag, "  In-Active: " + this.inactiveObjects.size());
    }
}
