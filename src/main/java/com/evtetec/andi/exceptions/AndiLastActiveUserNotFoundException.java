/*
 * AndiRegistryCache throws it when no cached registry yields a last active user.
 */
package com.evtetec.andi.exceptions;

public class AndiLastActiveUserNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiLastActiveUserNotFoundException() {
        super();
    }
}
