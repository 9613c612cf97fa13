package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * A timing, sent as the event "timing" with the given data.
 */
public class TimingAnalytics extends BaseAnalytics
{
    public TimingAnalytics(HashMap<String, Object> data)
    {
        super("timing", data);
    }
}
