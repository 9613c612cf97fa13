/*
 * Lazily created, shared pool of BandwidthMonitorStatistics objects on ObjectPool; both static
 * accessors synchronize on the class, so creation and teardown cannot interleave.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.bandwidth.BandwidthMonitorStatistics;

public final class BandwidthStatisticsPool extends ObjectPool {
    private static BandwidthStatisticsPool instance = null;

    private BandwidthStatisticsPool() {
        super("BandwidthMonitorStatisticsObjectPool");
    }

    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    static synchronized BandwidthStatisticsPool getInstance() {
        if (instance == null) {
            instance = new BandwidthStatisticsPool();
        }
        return instance;
    }

    /**
     * Blocks duplicating the single shared pool through clone.
     */
    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed");
    }

    @Override
    protected final Object createObject(Object param) {
        // Nothing is cleared when an instance is reused, because reset keeps the empty inherited
        // body.
        return new BandwidthMonitorStatistics();
    }
}
