/*
 * A checked exception without message or cause, identified only by type.
 */
package com.evtetec.andi.exceptions;

public class AndiInstanceNotInitializedException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiInstanceNotInitializedException() {
        super();
    }
}
