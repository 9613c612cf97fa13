/*
 * Response body of an authentication error, adding the error identifier to the base response
 * fields.
 */
package com.evtetec.horizonhttp.errors;

import com.evtetec.horizonhttp.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

public class AuthErrorResponse extends BaseResponseModel {

    @SuppressWarnings("unused")
    private static final String TAG = AuthErrorResponse.class.getSimpleName();

    /**
     * Read from the JSON key "error_id".
     */
    @SerializedName("error_id")
    private String errorId;

    public String getErrorId() {
        return this.errorId;
    }

    public void setErrorId(final String errorId) {
        this.errorId = errorId;
    }
}
