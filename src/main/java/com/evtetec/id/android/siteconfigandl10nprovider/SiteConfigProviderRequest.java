/*
 * Builds the conditional GET that fetches site config and l10n in one call, and turns the network
 * reply into a SiteConfigProviderResponse. Headers saved from an earlier reply are stored
 * case-insensitively. getHeaders turns them into If-None-Match and If-Modified-Since.
 * parseNetworkResponse decodes the body only when the server did not answer "not modified". The
 * success listener is then called with the result on Volley's delivery path.
 */
package com.evtetec.id.android.siteconfigandl10nprovider;

import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

class SiteConfigProviderRequest extends Request<SiteConfigProviderResponse> {

    private static final String TAG = SiteConfigProviderRequest.class.getSimpleName();

    private Response.Listener<SiteConfigProviderResponse> listener;
    /**
     * Case-insensitive ordering lets the ETag and Date lookups match saved header names in any
     * letter case, e.g. "etag" or "date".
     */
    private Map<String, String> existingHeaders = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final static int DEFAULT_TIMEOUT_MS = 4000;
    private final static int DEFAULT_MAX_RETRIES = 1;
    private final static String ETAG_KEY = "ETag";
    private final static String DATE_KEY = "Date";
    private final static String IF_MODIFIED_SINCE_HEADER_KEY = "If-Modified-Since";
    private final static String IF_NONE_MATCH_HEADER_KEY = "If-None-Match";

    SiteConfigProviderRequest(int method, String url,
            Response.Listener<SiteConfigProviderResponse> listener,
            Response.ErrorListener errorListener, Map<String, String> existingHeaders) {
        super(method, url, errorListener);

        // Each attempt times out after 4000 ms, with one retry at Volley's default backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        this.existingHeaders.putAll(existingHeaders);

        this.listener = listener;
    }

    @Override protected Response<SiteConfigProviderResponse> parseNetworkResponse(
            NetworkResponse response) {

        String jsonString = null;

        // On a not-modified reply the body is left undecoded, so jsonString stays null and the
        // response is flagged unmodified.
        if (!response.notModified) {
            try {
                jsonString = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers,
                                "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                // Falls back to the platform default charset when the declared one is unsupported.
                jsonString = new String(response.data);
                Log.wtf(TAG, "Parsing the network repsonse failed due to unsupported encoding.", e);
            } catch (NullPointerException e) {
                Log.wtf(TAG, "Parsing the network repsonse failed due to a null pointer.", e);
            }
        }

        // Passing a null cache entry keeps Volley from storing the reply in its own cache.
        return Response
                .success(new SiteConfigProviderResponse(response.headers, jsonString,
                                !response.notModified),
                        null);
    }

    @Override protected void deliverResponse(SiteConfigProviderResponse response) {
        listener.onResponse(response);
    }

    /**
     * With no saved ETag or Date, for example on a first load, this returns an empty map and the
     * request is unconditional.
     */
    @Override public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();

        if (existingHeaders.get(ETAG_KEY) != null) {
            headers.put(IF_NONE_MATCH_HEADER_KEY, existingHeaders.get(ETAG_KEY));
        }
        if (existingHeaders.get(DATE_KEY) != null) {
            headers.put(IF_MODIFIED_SINCE_HEADER_KEY, existingHeaders.get(DATE_KEY));
        }

        return headers;
    }

}
