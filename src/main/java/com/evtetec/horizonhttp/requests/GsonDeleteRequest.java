/*
 * Volley DELETE request with no body that parses the response JSON into the given class through
 * ParserHelper's shared Gson. It uses the library retry policy and logs the url. It supplies
 * custom headers when given, and hands the parsed object to the listener. Decoding or JSON errors
 * become ParseErrors.
 */
package com.evtetec.horizonhttp.requests;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtetec.horizonhttp.LogHelper;
import com.evtetec.horizonhttp.ParserHelper;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonDeleteRequest<T> extends Request<T> {

    private static final String TAG = GsonDeleteRequest.class.getSimpleName();

    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;
    private final Response.Listener<T> mListener;

    /**
     * Using a deserializer so a manual parse is required in parseNetworkResponse
     *
     * @param url           URL of the request to make
     * @param clazz         Relevant model class
     * @param headers       Map of request headers
     * @param listener      response listener
     * @param errorListener error listener
     */
    public GsonDeleteRequest(String url, Class<T> clazz, Map<String,
            String> headers, Response.Listener<T> listener,
                             Response.ErrorListener errorListener) {
        // DELETE is passed as the Volley method, and the error listener goes to the base Request,
        // which delivers failures.
        super(Method.DELETE, url, errorListener);
        this.mClazz = clazz;
        this.mHeaders = headers;
        this.mListener = listener;
        setRetryPolicy(RequestHelper.getRetryPolicy());
        LogHelper.d(TAG, url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // With null headers, Volley's default headers are used.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected void deliverResponse(T response) {
        // The listener must not be null; it is called with whatever parseNetworkResponse produced,
        // which can be null.
        mListener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // Always decodes as UTF-8, whatever charset the response headers declare.
            String json = new String(response.data, "UTF-8");
            // No status-code check runs here. An empty body makes Gson return null, which is still
            // delivered as a success.
            return Response.success(ParserHelper.getGson().fromJson(json, mClazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        }
    }
}
