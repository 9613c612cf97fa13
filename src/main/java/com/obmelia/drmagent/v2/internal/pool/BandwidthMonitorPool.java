/*
 * Lazily created, shared pool of BandwidthMonitor objects built on ObjectPool, which hands out a
 * released monitor when one is pooled and otherwise builds a new one.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitor;

public final class BandwidthMonitorPool extends ObjectPool {
    private static BandwidthMonitorPool instance = null;

    private BandwidthMonitorPool() {
        super("BandwidthMonitorObjectPool");
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed");
    }

    @Override
    protected final Object createObject(Object param) {
        return new BandwidthMonitor();
    }

    /**
     * Runs only when obtain reuses a released monitor, so its earlier readings are cleared;
     * monitors fresh from createObject skip this step.
     */
    @Override
    protected final void reset(Object o, Object param) {
        ((BandwidthMonitor) o).reset();
    }

    /**
     * Shuts the pool down and drops the reference, so the next getInstance builds a fresh pool.
     */
    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    static synchronized BandwidthMonitorPool getInstance() {
        if (instance == null) {
            instance = new BandwidthMonitorPool();
        }
        return instance;
    }
}
