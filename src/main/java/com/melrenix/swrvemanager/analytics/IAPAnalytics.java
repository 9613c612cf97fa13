package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * An in-app purchase, sent as the event "iap" with the given data.
 */
public class IAPAnalytics extends BaseAnalytics
{
    public IAPAnalytics(HashMap<String, Object> data)
    {
        super("iap", data);
    }
}
