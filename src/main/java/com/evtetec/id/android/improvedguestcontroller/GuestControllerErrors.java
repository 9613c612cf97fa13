package com.evtetec.id.android.improvedguestcontroller;

import java.util.ArrayList;
import java.util.List;

/**
 * The error codes of one answer of the guest service.
 */
public class GuestControllerErrors {

    private final List<String> codes;

    public GuestControllerErrors(List<String> codes) {
        this.codes = new ArrayList<>(codes);
    }

    public List<String> getCodes() {
        return codes;
    }

    @Override
    public String toString() {
        return codes.toString();
    }
}
