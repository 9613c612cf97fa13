/*
 * POST request for a GraphQL endpoint that puts the request model's URL tag in the query string.
 * The response is parsed into the requested class with the charset from the response headers. A
 * GraphQL response that reports errors is turned into a Volley ParseError, even though the HTTP
 * call succeeded.
 */
package com.evtetec.horizonhttp.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.evtetec.horizonhttp.LogHelper;
import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Overrides the parent's parse, so GsonPostRequest's statusCode range check does not run here.
 */
public class GraphQlRequest<T> extends GsonPostRequest<T> {

    private static final String TAG = GraphQlRequest.class.getSimpleName();

    private final Class<T> _class;
    private final Map<String, String> _headers;

    public GraphQlRequest(String url, IGraphQlRequestModel body, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        // The tag is always appended after "?": a url of /graphql with tag abc becomes
        // /graphql?abc.
        super(url + "?" + body.getUrlTag(), body, clazz, headers, listener, errorListener);
        _class = clazz;
        _headers = headers;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // parseCharset uses the Content-Type charset, and Volley's default when the header
            // gives none.
            final String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            final T asModel = ParserHelper.getGson().fromJson(jsonString, _class);
            // Must check for and parse out errors in the data object of the response model
            if (asModel instanceof GraphQlBaseResponseModel && ((GraphQlBaseResponseModel) asModel).hasErrors()) {
                // Building the ParseError from the NetworkResponse keeps the raw body and status
                // available to the error listener.
                return Response.error(new ParseError(response));
            } else {
                return Response.success(asModel, HttpHeaderParser.parseCacheHeaders(response));
            }
        } catch (UnsupportedEncodingException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            LogHelper.e(TAG, e.toString(), e);
            return Response.error(new ParseError(e));
        }
    }
}
