package com.evtetec.horizonhttp.requests;

import com.android.volley.Response;
import com.evtetec.horizonhttp.LogHelper;

import java.util.Map;

/**
 * {@link GsonGetRequestWithKey} prefixes a custom key to the Volley cache key,
 * so that requests for the same URL can be kept apart in the cache.
 */
public class GsonGetRequestWithKey<T> extends GsonGetRequest<T> {

    @SuppressWarnings("unused")
    private static final String TAG = GsonGetRequestWithKey.class.getSimpleName();

    private final String _key;

    public GsonGetRequestWithKey(String key, String url, Class<T> clazz, Map<String, String> headers, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(url, clazz, headers, listener, errorListener);
        this._key = key;
        // The url is logged again here, after the super constructor has already logged it.
        LogHelper.d(TAG, url);
    }

    @Override
    public String getCacheKey() {
        final String key = super.getCacheKey();
        // make a key
        if (_key != null) {
            // For example, key "home" on cache key K gives "#PhomeK". Two keys on one URL get
            // separate cache entries. A null key leaves the key unchanged.
            return "#P" + _key + key;
        }
        return key;
    }
}
