package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * An error, sent as the event "error" with the given data.
 */
public class ErrorAnalytics extends BaseAnalytics
{
    public ErrorAnalytics(HashMap<String, Object> data)
    {
        super("error", data);
    }
}
