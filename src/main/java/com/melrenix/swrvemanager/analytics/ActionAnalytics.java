package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * An action, sent as the event "action" with the given data.
 */
public class ActionAnalytics extends BaseAnalytics
{
    public ActionAnalytics(HashMap<String, Object> data)
    {
        super("action", data);
    }
}
