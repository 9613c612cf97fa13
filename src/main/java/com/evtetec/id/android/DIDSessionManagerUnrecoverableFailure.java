/*
 * Represents a session-manager failure that always forces logout and always carries an HTTP 400
 * status, together with an error category, an error code and optional guest-controller error
 * details. It is built either from an error object or from a bare category and code, and it
 * exposes these values as getters, as a JSON summary, as a diagnostics string and as a localized
 * message.
 */
package com.evtetec.id.android;

import com.evtetec.id.android.improvedguestcontroller.GuestControllerErrors;
import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerError;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

@DIDInternalElement
public class DIDSessionManagerUnrecoverableFailure extends DIDSessionManagerFailure {
    private int status;
    private String keyErrorCategory;
    private String keyErrorCode;
    private GuestControllerErrors errorDetails;

    @DIDInternalElement
    public DIDSessionManagerUnrecoverableFailure(ImprovedGuestControllerError error) {
        this.keyErrorCategory = error.getKeyErrorCategory();
        // Both constructors fix the status at 400, whatever the incoming error holds.
        this.status = HttpURLConnection.HTTP_BAD_REQUEST;
        this.keyErrorCode = error.getKeyErrorCode();
        this.errorDetails = error.getErrors();
    }

    @DIDInternalElement
    public DIDSessionManagerUnrecoverableFailure(String keyErrorCategory, String keyErrorCode) {
        this.status = HttpURLConnection.HTTP_BAD_REQUEST;
        this.keyErrorCategory = keyErrorCategory;
        this.keyErrorCode = keyErrorCode;
        // With null details, getFailureInformation leaves out the "error" key and getDiagnostics
        // returns an empty string.
        this.errorDetails = null;
    }

    @Override
    @DIDInternalElement
    public boolean isForcedLogout() {
        // Unconditionally true, so every instance of this failure tells the caller to log the user
        // out.
        return true;
    }

    @Override
    @DIDInternalElement
    public JSONObject getFailureInformation() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", this.status);
            jsonObject.put("keyErrorCategory", this.keyErrorCategory);
            jsonObject.put("keyErrorCode", this.keyErrorCode);
            if (this.errorDetails != null) {
                jsonObject.put("error", this.errorDetails);
            }
        } catch (JSONException e) {
            // The exception is logged and not rethrown, so callers get whatever fields were put
            // before the failure.
            DIDLogger.e(DIDSessionManagerUnrecoverableFailure.class.getSimpleName(),
                    "Something went wrong creating failure information");
        }

        return jsonObject;
    }

    @Override
    @DIDInternalElement
    public String getKeyErrorCategory() {
        return this.keyErrorCategory;
    }

    @Override
    @DIDInternalElement
    public String getKeyErrorCode() {
        return this.keyErrorCode;
    }

    @DIDInternalElement
    public int getStatusCode() {
        return this.status;
    }

    @DIDInternalElement
    public GuestControllerErrors getErrorDetails() {
        return this.errorDetails;
    }

    @Override
    @DIDInternalElement
    public String getDiagnostics() {
        // Formatting with "%s" returns the details' toString unchanged, or "" when there are no
        // details.
        return String.format("%s", this.errorDetails != null ? this.errorDetails.toString() : "");
    }

    @Override
    @DIDInternalElement
    public String getLocalizedMessage() {
        // The message is looked up by the error code, not by the category.
        return DIDErrorStrings.getString(this.keyErrorCode);
    }
}
