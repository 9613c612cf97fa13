/*
 * Carries a confirmation code, which Gson writes out as the single JSON field confirmation_code.
 */
package com.evtetec.horizonhttp.datamodel.session;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HandoffConfirmRequest {
    @Expose
    @SerializedName("confirmation_code")
    private String code;

    public HandoffConfirmRequest(String code) {
        this.code = code;
    }
}
