/*
 * GraphQL POST request whose cache key carries an extra prefix, so identical queries made under
 * different keys are cached apart. Parsing is inherited from GsonPostRequest, including its
 * statusCode check.
 */
package com.evtetec.horizonhttp.requests;

import com.android.volley.Response;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

import java.util.Map;

public class GraphQlRequestWithKey<T> extends GsonPostRequest<T> {

    @SuppressWarnings("unused")
    private static final String TAG = GraphQlRequestWithKey.class.getSimpleName();

    private final Class<T> _class;
    private final Map<String, String> _headers;
    private final String _key;

    public GraphQlRequestWithKey(String key, String url, IGraphQlRequestModel body, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url + "?" + body.getUrlTag(), body, clazz, headers, listener, errorListener);
        _key = key;
        _class = clazz;
        _headers = headers;
    }

    @Override
    public String getCacheKey() {
        final String key = super.getCacheKey();
        if (_key != null) {
            // With key u1 the cache key becomes "#Pu1" followed by Volley's own key. A null key
            // leaves the key unchanged.
            return "#P" + _key + key;
        }
        return key;
    }
}
