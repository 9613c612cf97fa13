/*
 * Lazily created, shared pool of DRMLogCallback.DRMLogEntry objects; only createObject is
 * overridden, so reused entries come back without any reset.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.DRMLogCallback;

public final class LogEntryPool extends ObjectPool {
    private static LogEntryPool instance = null;

    protected LogEntryPool() {
        super("DRMLogEntryObjectPool");
    }

    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    static synchronized LogEntryPool getInstance() {
        if (instance == null) {
            instance = new LogEntryPool();
        }
        return instance;
    }

    @Override
    protected final Object createObject(Object param) {
        return new DRMLogCallback.DRMLogEntry();
    }
}
