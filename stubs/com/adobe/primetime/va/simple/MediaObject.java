// Stand-in for Adobe Primetime media heartbeat's MediaObject (not served here): the values of a
// media item, chapter or quality-of-service sample, as MediaHeartbeat's factories were given them.
package com.adobe.primetime.va.simple;

import java.util.HashMap;
import java.util.Map;

public class MediaObject {

    private final Map<String, Object> values = new HashMap<>();

    MediaObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
