/*
 * Shared pool of byte arrays sized per request: obtainSized with an Integer length reuses any
 * pooled array at least that long, and otherwise allocates one of at least minimumSize bytes.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.DRMUtilities;

public final class ByteArrayPool extends ObjectPool<byte[]> {

    public static int minimumSize = 256000;

    private static ByteArrayPool instance = null;

    private ByteArrayPool() {
        super("ByteArrayObjectPool");
    }

    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    static synchronized ByteArrayPool getInstance() {
        if (instance == null) {
            instance = new ByteArrayPool();
        }
        return instance;
    }

    @Override
    protected final boolean isCompatible(byte[] object, Object param) {
        DRMUtilities.checkNotNull("parameter", param);
        // Param must be a non-null Integer; a request for 1000 bytes accepts a pooled array of
        // 256000, while a request for 300000 rejects it, and obtain then disposes that array.
        return ((Integer) param).intValue() <= object.length;
    }

    @Override
    protected final byte[] createObject(Object param) {
        DRMUtilities.checkNotNull("parameter", param);
        final int desiredSize = ((Integer) param).intValue();
        // Rounds small requests up so the arrays can be reused: 1000 gives 256000 bytes, and
        // 300000 gives 300000.
        return new byte[Math.max(desiredSize, minimumSize)];
    }
}
