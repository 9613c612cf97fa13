package com.evtetec.id.android.improvedguestcontroller;

import com.evtetec.id.android.guestcontroller.GuestControllerResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The error of an answer of the guest service: its category, its first (key) code and all codes.
 */
public class ImprovedGuestControllerError {

    private final String keyErrorCategory;
    private final String keyErrorCode;
    private final GuestControllerErrors errors;

    public ImprovedGuestControllerError(GuestControllerResponse response) {
        List<String> codes = new ArrayList<>();
        GuestControllerResponse.Error error = response.getError();
        if (error != null) {
            for (GuestControllerResponse.GCError gcError : error.getErrors()) {
                codes.add(gcError.getCode());
            }
        }
        keyErrorCategory = error != null ? error.getKeyCategory() : null;
        keyErrorCode = codes.isEmpty() ? null : codes.get(0);
        errors = new GuestControllerErrors(codes);
    }

    public String getKeyErrorCategory() {
        return keyErrorCategory;
    }

    public String getKeyErrorCode() {
        return keyErrorCode;
    }

    public GuestControllerErrors getErrors() {
        return errors;
    }
}
