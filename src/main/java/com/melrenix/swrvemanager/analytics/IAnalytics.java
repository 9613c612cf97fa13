package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * One action that SwrveManager sends to Swrve: the event name and its payload (null for an event
 * without one). Nested maps in the payload are flattened before sending.
 */
public interface IAnalytics
{
    String getSwrveEvent();

    HashMap<String, Object> serialize();
}
