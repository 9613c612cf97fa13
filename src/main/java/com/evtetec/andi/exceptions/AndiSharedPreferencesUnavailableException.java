/*
 * Constructed bare or with a detail message; neither constructor takes a cause.
 */
package com.evtetec.andi.exceptions;

public class AndiSharedPreferencesUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiSharedPreferencesUnavailableException() {
        super();
    }

    public AndiSharedPreferencesUnavailableException(String message) {
        super(message);
    }
}
