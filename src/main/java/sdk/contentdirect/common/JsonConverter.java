package sdk.contentdirect.common;

import com.google.gson.Gson;

/**
 * Converts a model to and from JSON.
 */
public class JsonConverter<T> {

    private final Gson mGson = new Gson();

    public String toJson(T item) {
        return mGson.toJson(item);
    }

    public T fromJson(String json, Class<T> clazz) {
        return mGson.fromJson(json, clazz);
    }
}
