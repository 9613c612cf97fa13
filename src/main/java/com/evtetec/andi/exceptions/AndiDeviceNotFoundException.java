/*
 * Thrown by AndiRegistryCache.findDevice when every cached registry is new or none exists.
 */
package com.evtetec.andi.exceptions;

public class AndiDeviceNotFoundException extends Exception {

    private static final long serialVersionUID = 1L;

    public AndiDeviceNotFoundException() {
        super();
    }
}
