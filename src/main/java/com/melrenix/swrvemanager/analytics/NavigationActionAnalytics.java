package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * A navigation action, sent as the event "navigation_action" with the given data.
 */
public class NavigationActionAnalytics extends BaseAnalytics
{
    public NavigationActionAnalytics(HashMap<String, Object> data)
    {
        super("navigation_action", data);
    }
}
