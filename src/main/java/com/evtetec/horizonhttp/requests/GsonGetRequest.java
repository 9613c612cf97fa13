/*
 * Volley GET request that parses the response JSON into the given class through ParserHelper's
 * shared Gson. It applies the library retry policy, sends custom headers when given, and passes
 * the result to the listener. Decoding and JSON syntax errors are logged and returned as
 * ParseErrors.
 */
package com.evtetec.horizonhttp.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtetec.horizonhttp.LogHelper;
import com.evtetec.horizonhttp.ParserHelper;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonGetRequest<T> extends com.android.volley.Request<T> {

    private static final String TAG = GsonGetRequest.class.getSimpleName();

    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     * @param listener response listener
     * @param errorListener error listener
     */
    public GsonGetRequest(String url, Class<T> clazz, Map<String,
            String> headers, Response.Listener<T> listener,
                          Response.ErrorListener errorListener) {
        // The error listener is held by the base Request, which reports timeouts, HTTP failures
        // and ParseErrors.
        super(Method.GET, url, errorListener);
        this.mClazz = clazz;
        this.mHeaders = headers;
        this.mListener = listener;
        setRetryPolicy(RequestHelper.getRetryPolicy());
        LogHelper.d(TAG, url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to Volley's default set.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // Called on Volley's delivery thread with the parsed model; the listener must be non-null.
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is always read as UTF-8, ignoring any charset in the Content-Type header.
            String json = new String(response.data, "UTF-8");
            // The model is returned without any status-field check. An empty body parses to null
            // and still counts as success.
            return Response.success(ParserHelper.getGson().fromJson(json, mClazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        }
    }
}
