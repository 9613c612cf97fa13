package com.obmelia.drmagent.v2.internal.analytics;

/**
 * An analytics event or setting that cannot be encoded or used.
 */
public class CountlyRuntimeException extends RuntimeException {

    public CountlyRuntimeException(String message) {
        super(message);
    }
}
