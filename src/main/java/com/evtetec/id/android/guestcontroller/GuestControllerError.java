package com.evtetec.id.android.guestcontroller;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

/**
 * A failed call of the guest service that came with an answer from it.
 */
public class GuestControllerError extends VolleyError {

    private static final long serialVersionUID = 1L;

    private final transient GuestControllerResponse response;

    public GuestControllerError(NetworkResponse networkResponse, GuestControllerResponse response) {
        super(networkResponse);
        this.response = response;
    }

    public GuestControllerResponse getResponse() {
        return response;
    }

    @Override
    public String getMessage() {
        return response == null ? super.getMessage()
                : "Guest service answered " + response.getStatusCode() + " " + response.getErrorCodes();
    }
}
