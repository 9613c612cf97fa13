/*
 * Lazily created, shared pool of BandwidthSegmentAverage objects on top of ObjectPool; getInstance
 * builds it on first use, and destroyInstance shuts it down and clears the reference so a later
 * call starts afresh.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthSegmentAverage;

public final class BandwidthSegmentAveragePool extends ObjectPool {
    private static BandwidthSegmentAveragePool instance = null;

    private BandwidthSegmentAveragePool() {
        super("BandwidthSegmentAverageObjectPool");
    }

    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    static synchronized BandwidthSegmentAveragePool getInstance() {
        if (instance == null) {
            instance = new BandwidthSegmentAveragePool();
        }
        return instance;
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed");
    }

    /**
     * Neither reset nor isCompatible is overridden, so any released instance is handed out again
     * exactly as it was left.
     */
    @Override
    protected final Object createObject(Object param) {
        return new BandwidthSegmentAverage();
    }
}
