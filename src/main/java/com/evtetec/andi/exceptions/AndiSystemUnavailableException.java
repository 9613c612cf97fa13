/*
 * Declared by the storage context constructors; thrown bare or wrapping the failure as cause.
 */
package com.evtetec.andi.exceptions;

public class AndiSystemUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiSystemUnavailableException() {
        super();
    }

    public AndiSystemUnavailableException(Throwable cause) {
        super(cause);
    }
}
