package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * An action of one kind: the kind's event name and the payload the caller gives.
 */
abstract class BaseAnalytics implements IAnalytics
{
    private final String mSwrveEvent;
    private final HashMap<String, Object> mPayload;

    BaseAnalytics(String swrveEvent, HashMap<String, Object> payload)
    {
        mSwrveEvent = swrveEvent;
        mPayload = payload;
    }

    @Override
    public String getSwrveEvent()
    {
        return mSwrveEvent;
    }

    @Override
    public HashMap<String, Object> serialize()
    {
        return mPayload;
    }

    @Override
    public String toString()
    {
        return mSwrveEvent + (mPayload == null ? "" : " " + mPayload);
    }
}
