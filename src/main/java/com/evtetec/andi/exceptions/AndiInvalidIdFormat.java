/*
 * AndiProfileIdValidator.validate throws it for null or non-UUID profile ids.
 */
package com.evtetec.andi.exceptions;

public class AndiInvalidIdFormat extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiInvalidIdFormat() {
        super();
    }
}
