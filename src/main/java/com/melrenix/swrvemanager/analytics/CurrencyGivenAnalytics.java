package com.melrenix.swrvemanager.analytics;

import java.util.HashMap;

/**
 * Currency given to the player, sent as the event "currency_given" with the given data.
 */
public class CurrencyGivenAnalytics extends BaseAnalytics
{
    public CurrencyGivenAnalytics(HashMap<String, Object> data)
    {
        super("currency_given", data);
    }
}
