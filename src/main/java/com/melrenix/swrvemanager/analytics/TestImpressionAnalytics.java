package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * An impression of a test, sent as the event "test_impression" with the given data.
 */
public class TestImpressionAnalytics extends BaseAnalytics
{
    public TestImpressionAnalytics(HashMap<String, Object> data)
    {
        super("test_impression", data);
    }
}
