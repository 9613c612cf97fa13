package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * A step through a funnel, sent as the event "funnel_step" with the given data.
 */
public class FunnelStepsAnalytics extends BaseAnalytics
{
    public FunnelStepsAnalytics(HashMap<String, Object> data)
    {
        super("funnel_step", data);
    }
}
