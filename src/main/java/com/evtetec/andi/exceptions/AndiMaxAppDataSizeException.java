/*
 * A checked exception without message or cause, identified only by type.
 */
package com.evtetec.andi.exceptions;

public class AndiMaxAppDataSizeException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiMaxAppDataSizeException() {
        super();
    }
}
