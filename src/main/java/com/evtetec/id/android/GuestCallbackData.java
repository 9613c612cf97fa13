package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * Response of a guest lookup: the guest JSON (without its token) as response data, or the error.
 */
public class GuestCallbackData extends DIDResponse {

    public GuestCallbackData(int statusCode, DIDException exception) {
        super(statusCode, null, exception);
    }

    public GuestCallbackData(int statusCode, JSONObject guest) {
        super(statusCode, null);
        setResponseData(guest == null ? null : guest.toString());
    }
}
