/*
 * A checked exception thrown bare or wrapping the underlying failure as its cause.
 */
package com.evtetec.andi.exceptions;

public class AndiStorageUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiStorageUnavailableException() {
        super();
    }

    public AndiStorageUnavailableException(Throwable cause) {
        super(cause);
    }
}
