package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * Any string as an action: alone, or with one value that travels under the action's own name.
 */
public class GenericStringAnalytics extends BaseAnalytics
{
    public GenericStringAnalytics(String action)
    {
        super(action, null);
    }

    public GenericStringAnalytics(String action, String value)
    {
        super(action, payload(action, value));
    }

    private static HashMap<String, Object> payload(String action, String value)
    {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(action, value);
        return payload;
    }
}
