/*
 * A checked exception thrown bare or wrapping the underlying failure as its cause.
 */
package com.evtetec.andi.exceptions;

public class AndiEncryptionModuleUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiEncryptionModuleUnavailableException() {
        super();
    }

    public AndiEncryptionModuleUnavailableException(Throwable cause) {
        super(cause);
    }
}
