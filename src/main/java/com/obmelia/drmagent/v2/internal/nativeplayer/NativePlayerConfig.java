package com.obmelia.drmagent.v2.internal.nativeplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The player's switches, each with its default until set.
 */
public final class NativePlayerConfig {

    /** The switches, grouped by what they concern. */
    public static final class Flags {
        public enum Akamai {
            /** Ask an Akamai edge for its debugging headers and log them. */
            DEBUG_HEADERS
        }
    }

    private static final Map<Object, Object> values = new ConcurrentHashMap<Object, Object>();

    private NativePlayerConfig() {
    }

    public static Object getValue(Object flag) {
        Object value = values.get(flag);
        return value != null ? value : Boolean.FALSE;
    }

    public static void setValue(Object flag, Object value) {
        values.put(flag, value);
    }
}
