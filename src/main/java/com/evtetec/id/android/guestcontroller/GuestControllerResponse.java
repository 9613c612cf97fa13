package com.evtetec.id.android.guestcontroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An answer of the guest service: HTTP status and headers, and the body
 * {"data": {...}, "error": {"keyCategory": "...", "errors": [{"code": "..."}]}}.
 */
public class GuestControllerResponse {

    private final int statusCode;
    private final Map<String, String> headers;
    private final JSONObject raw;
    private final Error error;

    public GuestControllerResponse(int statusCode, Map<String, String> headers, JSONObject raw) {
        this.statusCode = statusCode;
        this.headers = headers == null ? Collections.<String, String>emptyMap() : headers;
        this.raw = raw == null ? new JSONObject() : raw;
        JSONObject errorJson = this.raw.optJSONObject("error");
        this.error = errorJson == null ? null : new Error(errorJson);
    }

    public boolean hasData() {
        return raw.optJSONObject("data") != null;
    }

    public JSONObject getData() {
        return raw.optJSONObject("data");
    }

    public boolean hasError() {
        return error != null;
    }

    public Error getError() {
        return error;
    }

    /**
     * The error codes, comma separated, or null without an error.
     */
    public String getErrorCodes() {
        if (error == null) {
            return null;
        }
        StringBuilder codes = new StringBuilder();
        for (GCError gcError : error.getErrors()) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(gcError.getCode());
        }
        return codes.toString();
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300 && !hasError();
    }

    public JSONObject getRaw() {
        return raw;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public static class Error {

        private final String keyCategory;
        private final List<GCError> errors = new ArrayList<>();

        Error(JSONObject json) {
            keyCategory = json.optString("keyCategory", null);
            JSONArray array = json.optJSONArray("errors");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    errors.add(new GCError(item.optString("code", null)));
                }
            }
        }

        public String getKeyCategory() {
            return keyCategory;
        }

        public boolean hasErrors() {
            return !errors.isEmpty();
        }

        public List<GCError> getErrors() {
            return errors;
        }
    }

    public static class GCError {

        private final String code;

        GCError(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }
}
