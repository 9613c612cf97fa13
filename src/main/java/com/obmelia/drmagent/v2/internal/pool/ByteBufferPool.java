/*
 * Shared pool of ByteBuffers that are allocated and freed through DRMAgentNativeBridge. A request
 * carries an optional Integer capacity. A pooled buffer is reused when its capacity covers that
 * request, and reset then sets its limit to the requested size and its position to zero. Buffers
 * leaving the pool go back to the bridge through dispose.
 */
package com.obmelia.drmagent.v2.internal.pool;

import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferPool extends ObjectPool {
    public static int defaultCapacity = 1024000;

    private static ByteBufferPool instance = null;

    private ByteBufferPool() {
        super("ByteBufferObjectPool");
    }

    @Override
    protected final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("Clone is not allowed");
    }

    @Override
    public final boolean isCompatible(Object object, Object param) {
        final ByteBuffer buffer = (ByteBuffer) object;
        // A null param asks for defaultCapacity, so a smaller buffer fails this test and is
        // disposed by obtain.
        return ((buffer != null) && buffer.capacity() >= ((param != null) ? ((Integer) param).intValue()
                : defaultCapacity));
    }

    @Override
    protected final Object createObject(Object param) {
        // Capacity never drops below defaultCapacity: 500 gives 1024000, 2000000 gives 2000000,
        // and null gives 1024000.
        return DRMAgentNativeBridge.createByteBuffer(((param != null) ? Math.max(((Integer) param).intValue(),
                defaultCapacity) : defaultCapacity));
    }

    @Override
    protected final void reset(Object object, Object param) {
        final ByteBuffer buffer = (ByteBuffer) object;
        // Without a requested size the whole buffer is made available
        final int requested = (param != null) ? ((Integer) param).intValue() : buffer.capacity();
        ((Buffer) buffer).limit(Math.min(buffer.capacity(), requested));
        ((Buffer) buffer).position(0);
    }

    @Override
    public final void dispose(Object object) {
        // Called for buffers discarded as too small during obtain, for releases beyond the
        // inactive cap, and for every buffer at shutdown.
        DRMAgentNativeBridge.releaseByteBuffer((ByteBuffer) object);
    }

    static synchronized void destroyInstance() {
        if (instance != null) {
            instance.shutdown();
            instance = null;
        }
    }

    static synchronized ByteBufferPool getInstance() {
        if (instance == null) {
            instance = new ByteBufferPool();
        }
        return instance;
    }
}
