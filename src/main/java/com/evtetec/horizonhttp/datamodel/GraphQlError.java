package com.evtetec.horizonhttp.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a GraphQL reply's "errors" list. The server's numeric "code" maps to a
 * GraphQlErrorCode; an unlisted code gives UNKNOWN. A code set on the client (for social sign-in
 * failures) takes precedence.
 */
public class GraphQlError {
    @SerializedName("message")
    private String message;
    @SerializedName("code")
    private int code;

    private transient GraphQlErrorCode errorCodeNumber;

    public String getMessage() {
        return message;
    }

    public GraphQlErrorCode getErrorCodeNumber() {
        if (errorCodeNumber != null) {
            return errorCodeNumber;
        }
        GraphQlErrorCode errorCode = GraphQlErrorCode.valueOf(code);
        return errorCode != null ? errorCode : GraphQlErrorCode.UNKNOWN;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** A numeric code given as text (GoogleSocialManager's connection failures). */
    public void setErrorCode(String code) {
        this.code = Integer.parseInt(code);
    }

    public void setErrorCodeNumber(GraphQlErrorCode errorCodeNumber) {
        this.errorCodeNumber = errorCodeNumber;
    }
}
