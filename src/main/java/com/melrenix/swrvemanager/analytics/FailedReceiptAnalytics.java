package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * A purchase receipt that failed, sent as the event "failed_receipt" with the given data.
 */
public class FailedReceiptAnalytics extends BaseAnalytics
{
    public FailedReceiptAnalytics(HashMap<String, Object> data)
    {
        super("failed_receipt", data);
    }
}
