package sdk.contentdirect.webservice.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cd.sdk.interfaces.ICache;

/**
 * A cache held in memory for the life of its owner. Several requests may store and read at once.
 */
public class MemoryCache implements ICache {

    private final Map<String, Object> mObjects = new ConcurrentHashMap<String, Object>();

    @Override
    public Object getObject(String key, Object defaultValue) {
        Object object = key == null ? null : mObjects.get(key);
        return object != null ? object : defaultValue;
    }

    @Override
    public void storeObject(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            mObjects.remove(key);
        } else {
            mObjects.put(key, value);
        }
    }
}
