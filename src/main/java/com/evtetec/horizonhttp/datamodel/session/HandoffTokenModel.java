/*
 * Holds a handoff response: Gson maps the confirmation_code and handoff_token keys onto the two
 * string fields, and the ttl key onto the int by its field name.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.google.gson.annotations.SerializedName;

/**
 * Handoff Token Model
 */
public class HandoffTokenModel {
    @SerializedName("confirmation_code")
    private String confirmationCode;

    @SerializedName("handoff_token")
    private String handoffToken;

    private int ttl;

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public String getConfirmationCode() {
        return confirmationCode;
    }

    public void setConfirmationCode(String confirmationCode) {
        this.confirmationCode = confirmationCode;
    }

    public String getHandoffToken() {
        return handoffToken;
    }

    public void setHandoffToken(String handoffToken) {
        this.handoffToken = handoffToken;
    }
}
