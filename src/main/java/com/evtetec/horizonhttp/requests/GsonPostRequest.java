/*
 * Volley POST request that sends a Gson-serialized body and parses the JSON reply into the given
 * class. When the reply is a BaseResponseModel, its statusCode decides success: outside 200–299
 * the reply becomes a ParseError. The GraphQL request classes extend this one.
 */
package com.evtetec.horizonhttp.requests;

import com.android.volley.AuthFailureError;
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

public class GsonPostRequest<T> extends JsonRequest<T> {

    private static final String TAG = GsonPostRequest.class.getSimpleName();

    private final Class<T> mClazz;
    private final Map<String, String> mHeaders;

    public GsonPostRequest(String url, Object body, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The body is serialized with ParserHelper's Gson before the super call, and JsonRequest
        // sends that string as the request body.
        super(Method.POST, url, ParserHelper.getGson().toJson(body), listener, errorListener);
        this.mClazz = clazz;
        this.mHeaders = headers;
        setRetryPolicy(RequestHelper.getRetryPolicy());
        LogHelper.d(TAG, url);
        // The body is serialized a second time just for the debug log.
        LogHelper.d(TAG, ParserHelper.getGson().toJson(body));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Null headers fall back to the headers JsonRequest supplies by default.
        return mHeaders != null ? mHeaders : super.getHeaders();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            T model = ParserHelper.getGson().fromJson(json, mClazz);

            //When parsing BaseResponseModel objects run simple code or object status check
            if (model instanceof BaseResponseModel && (((BaseResponseModel) model).statusCode != 0) &&
                    (200 > ((BaseResponseModel) model).statusCode || ((BaseResponseModel) model).statusCode > 299)) {
                // The ParseError carries the NetworkResponse so the error listener can still read
                // the body.
                return Response.error(new ParseError(response));
            }
            // A null model, as from an empty body, fails the instanceof test and is returned as a
            // success.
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
