package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * A failure of the session manager's work with the guest service.
 */
public abstract class DIDSessionManagerFailure extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * True when the failure ends the session, so the guest is logged out.
     */
    public abstract boolean isForcedLogout();

    public abstract JSONObject getFailureInformation();

    public abstract String getKeyErrorCategory();

    public abstract String getKeyErrorCode();

    public abstract String getDiagnostics();
}
