/*
 * Holds the outcome of a site configuration request: the response headers, the raw JSON body text
 * and whether the server sent new content.
 */
package com.evtetec.id.android.localization;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteConfigL10nResponse {

    private Map<String, String> responseHeaders;
    /**
     * Null when the server answered 304 not modified.
     */
    protected String response;
    private boolean modified;

    protected SiteConfigL10nResponse(Map<String, String> headers, String jsonResponse, boolean modified){
        this.responseHeaders = headers;
        this.response = jsonResponse;
        this.modified = modified;
    }

    protected Map<String, String> getResponseHeaders(){
        return responseHeaders;
    }

    /**
     * Each getter parses the stored text again on every call. It returns null when the text is not
     * valid JSON or lacks the requested object, so callers must check for null.
     */
    protected JSONObject getResponse(){
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected boolean isModified(){
        return modified;
    }


    protected JSONObject getSiteConfig(){
        try {
            return new JSONObject(response).getJSONObject("siteConfig");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected JSONObject getLocalizedString(){
        try {
            return new JSONObject(response).getJSONObject("l10n");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

}
