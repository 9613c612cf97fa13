/*
 * Builds a conditional Volley request for combined site configuration and localisation data.
 * Headers saved from an earlier response are turned into If-None-Match and If-Modified-Since, so
 * the server can answer 304. parseNetworkResponse then wraps either the decoded body or nothing,
 * together with a modified flag, in a SiteConfigL10nResponse that is handed to the listener.
 */
package com.evtetec.id.android.localization;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtetec.id.android.DIDLogger;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class SiteConfigL10nRequest extends Request<SiteConfigL10nResponse> {

    private static final String ETAG_KEY = "ETag";
    private static final String DATE_KEY = "Date";
    private static final String IF_NONE_MATCH_HEADER_KEY = "If-None-Match";
    private static final String IF_MODIFIED_SINCE_HEADER_KEY = "If-Modified-Since";

    private Response.Listener<SiteConfigL10nResponse> listener;
    /**
     * Case-insensitive keys let a saved header spelled "etag" or "date" still match ETAG_KEY and
     * DATE_KEY.
     */
    private Map<String, String> existingHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /*
     * Default timeout and retry config.
     */
    private static final int DEFAULT_MAX_RETRIES = 1;
    private static final int DEFAULT_TIMEOUT_MS = 4000;

    /**
     * savedHeaders must be non-null, because TreeMap.putAll throws on null. Each attempt times out
     * after 4 s with one retry; with the default backoff multiplier, the retry's timeout grows to
     * 8 s.
     */
    public SiteConfigL10nRequest(int method, String url, Response.Listener<SiteConfigL10nResponse> listener, Response.ErrorListener errorListener, Map<String, String> savedHeaders) {
        super(method, url, errorListener);

        // Set retry policy.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        this.existingHeaders.putAll(savedHeaders);
        this.listener = listener;
    }

    @Override
    protected Response<SiteConfigL10nResponse> parseNetworkResponse(NetworkResponse response) {
        String jsonString = null;

        // A 304 carries no usable body, so jsonString stays null and the response is marked as
        // unmodified.
        if(!response.notModified){
            try {
                jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            } catch (UnsupportedEncodingException e) {
                jsonString = new String(response.data);
                DIDLogger.logException(VolleyLog.TAG, e);
            } catch (NullPointerException e) {
                DIDLogger.logException(VolleyLog.TAG, e);
            }
        }
        // A null cache entry keeps Volley from caching this result.
        return Response.success(new SiteConfigL10nResponse(response.headers, jsonString, !response.notModified),null);
    }

    @Override
    protected void deliverResponse(SiteConfigL10nResponse response) {
        listener.onResponse(response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        if(existingHeaders.get(ETAG_KEY) != null){
            headers.put(IF_NONE_MATCH_HEADER_KEY, existingHeaders.get(ETAG_KEY));
        }

        if(existingHeaders.get(DATE_KEY) != null){
            headers.put(IF_MODIFIED_SINCE_HEADER_KEY, existingHeaders.get(DATE_KEY));
        }
        return headers;
    }
}
