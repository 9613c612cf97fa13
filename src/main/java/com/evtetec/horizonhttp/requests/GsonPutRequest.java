/*
 * Volley PUT request that sends a Gson-serialized body and parses the JSON reply into the given
 * class. Like GsonPostRequest, it applies the library retry policy and uses the response charset.
 * It rejects BaseResponseModel replies whose non-zero statusCode is outside 200–299.
 */
package com.evtetec.horizonhttp.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.evtetec.horizonhttp.BaseResponseModel;
import com.evtetec.horizonhttp.LogHelper;
import com.evtetec.horizonhttp.ParserHelper;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class GsonPutRequest<T> extends JsonRequest<T> {

    private static final String TAG = GsonPutRequest.class.getSimpleName();

    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;

    public GsonPutRequest(String url, Object body, Class<T> clazz, Map<String, String> headers,
                          Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The body is serialized by ParserHelper's Gson and sent by JsonRequest; unlike the POST
        // class, it is not logged.
        super(Method.PUT, url, ParserHelper.getGson().toJson(body), listener, errorListener);
        this.mClazz = clazz;
        this.mHeaders = headers;
        setRetryPolicy(RequestHelper.getRetryPolicy());
        LogHelper.d(TAG, url);
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        // Without custom headers, JsonRequest's defaults apply.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // parseCharset takes the charset from the Content-Type header, so non-UTF-8 replies
            // decode correctly.
            T model = ParserHelper.getGson().fromJson(json, mClazz);

            //When parsing BaseResponseModel objects run simple code or object status check
            if (model instanceof BaseResponseModel && model != null && (((BaseResponseModel) model).statusCode != 0) &&
                    (200 > ((BaseResponseModel) model).statusCode || ((BaseResponseModel) model).statusCode > 299)) {
                return Response.error(new ParseError(response));
            }

            // Any other model, including null from an empty body, is delivered as success with
            // Volley cache headers.
            return Response.success(model, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        }
    }
}
