/*
 * Error report sent as JSON with a trace id, a client error code and client details. Each instance
 * gets a random UUID as its trace id, which setTraceId can replace. The two-argument constructor
 * fills the code and details at once, while the empty constructor leaves them to the setters.
 */
package com.evtetec.horizonhttp.datamodel.account;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.UUID;

public class ErrorLogRequest extends BaseModel {
    @SuppressWarnings("unused")
    private static final String TAG = ErrorLogRequest.class.getSimpleName();

    @SerializedName("error_trace_id")
    private String errorTraceId = UUID.randomUUID().toString();

    @SerializedName("client_error_code")
    private String clientErrorCode;

    @SerializedName("client_details")
    private String clientDetails;

    @SuppressWarnings("SameParameterValue")
    public ErrorLogRequest(String clientErrorCode, String clientDetails) {
        this.clientErrorCode = clientErrorCode;
        this.clientDetails = clientDetails;
    }

    /** An error report filled through the setters (CsgManager's DRM initialisation report). */
    public ErrorLogRequest() {
    }

    public void setTraceId(String errorTraceId) {
        this.errorTraceId = errorTraceId;
    }

    public void setClientErrorCode(String clientErrorCode) {
        this.clientErrorCode = clientErrorCode;
    }

    public void setClientDetails(String clientDetails) {
        this.clientDetails = clientDetails;
    }

}
