/*
 * Carries a reply's headers, undecoded body text and whether the server sent new content.
 * getResponse parses the body afresh on each call. It returns null when the body is null or not
 * valid JSON, for example after a not-modified reply.
 */
package com.evtetec.id.android.siteconfigandl10nprovider;

import android.util.Log;

import java.util.Map;

import org.json.JSONObject;

public class SiteConfigProviderResponse {

    private static final String TAG = SiteConfigProviderResponse.class.getSimpleName();

    private Map<String, String> responseHeaders;
    private String response;
    private boolean modified;

    SiteConfigProviderResponse(Map<String, String> responseHeaders, String response,
            boolean modified) {
        this.responseHeaders = responseHeaders;
        this.response = response;
        this.modified = modified;
    }

    protected Map<String, String> getResponseHeaders() {
        return responseHeaders;
    }

    protected JSONObject getResponse() {
        JSONObject jsonObject = null;

        try {
            // Any failure, including a null body, is caught and logged.
            jsonObject = new JSONObject(response);
        } catch (Exception e) {
            Log.e(TAG, "Error converting the response into a JSONObject.", e);
        }

        return jsonObject;
    }

    protected boolean isModified() {
        return modified;
    }
}
