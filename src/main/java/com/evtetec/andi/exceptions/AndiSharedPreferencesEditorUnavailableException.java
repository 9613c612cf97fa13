/*
 * A checked exception without message or cause, identified only by its type.
 */
package com.evtetec.andi.exceptions;

public class AndiSharedPreferencesEditorUnavailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiSharedPreferencesEditorUnavailableException() {
        super();
    }
}
