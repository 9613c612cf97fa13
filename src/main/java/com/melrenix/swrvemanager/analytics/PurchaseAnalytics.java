package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * A purchase, sent as the event "purchase" with the given data.
 */
public class PurchaseAnalytics extends BaseAnalytics
{
    public PurchaseAnalytics(HashMap<String, Object> data)
    {
        super("purchase", data);
    }
}
