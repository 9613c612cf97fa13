/*
 * Wraps SDK failures in a checked exception. The int constructor keeps the code and builds the
 * message from it, and the failure constructor takes both the message and the cause from that
 * failure.
 */
package com.evtetec.id.android;

/**
 * An error reported by the SDK, with the result code or the session manager failure behind it.
 */
public class DIDException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errorCode;
    private DIDSessionManagerFailure failure;

    public DIDException() {
        super();
    }

    public DIDException(String message) {
        super(message);
    }

    public DIDException(int errorCode) {
        super("Error code " + errorCode);
        this.errorCode = errorCode;
    }

    public DIDException(String message, Throwable cause) {
        super(message, cause);
    }

    public DIDException(DIDSessionManagerFailure failure) {
        super(failure.getLocalizedMessage(), failure);
        this.failure = failure;
    }

    /**
     * Zero unless the exception was built with an int code; getFailure likewise returns null
     * unless it was built from a failure.
     */
    public int getErrorCode() {
        return errorCode;
    }

    public DIDSessionManagerFailure getFailure() {
        return failure;
    }
}
