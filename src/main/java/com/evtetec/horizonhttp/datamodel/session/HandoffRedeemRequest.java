/*
 * Carries a handoff token, which Gson writes out as the single JSON field handoff_token.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Handoff Redeem Request Model
 */
public class HandoffRedeemRequest {
    @Expose
    @SerializedName("handoff_token")
    private String token;

    public HandoffRedeemRequest(String token) {
        this.token = token;
    }
}
