package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * An ad action, sent as the event "ad_action" with the given data.
 */
public class AdActionAnalytics extends BaseAnalytics
{
    public AdActionAnalytics(HashMap<String, Object> data)
    {
        super("ad_action", data);
    }
}
