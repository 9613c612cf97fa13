/*
 * Declares what a Swrve wrapper offers: access to the SDK and its config, several ways to
 * initialise it, registering a player, and logging purchases, currency and analytics actions. Each
 * init variant adds one more input (user id, app version, SwrveConfig or custom data) and may
 * throw. Each typed log method takes one action class from the analytics package, whose
 * getSwrveEvent gives the event name and serialize the payload; logAnalyticsAction accepts any of
 * them.
 */
package com.melrenix.swrvemanager;

import com.melrenix.swrvemanager.analytics.ActionAnalytics;
import com.melrenix.swrvemanager.analytics.AdActionAnalytics;
import com.melrenix.swrvemanager.analytics.CurrencyGivenAnalytics;
import com.melrenix.swrvemanager.analytics.ErrorAnalytics;
import com.melrenix.swrvemanager.analytics.FailedReceiptAnalytics;
import com.melrenix.swrvemanager.analytics.FunnelStepsAnalytics;
import com.melrenix.swrvemanager.analytics.IAPAnalytics;
import com.melrenix.swrvemanager.analytics.IAnalytics;
import com.melrenix.swrvemanager.analytics.NavigationActionAnalytics;
import com.melrenix.swrvemanager.analytics.PurchaseAnalytics;
import com.melrenix.swrvemanager.analytics.TestImpressionAnalytics;
import com.melrenix.swrvemanager.analytics.TimingAnalytics;
import com.swrve.sdk.Swrve;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.config.SwrveConfig;

import java.util.HashMap;

/**
 * What SwrveManager offers: the SDK, its initialisation, the player id and the logging of
 * purchases, currency and analytics actions.
 */
public interface ISwrveManager
{
    Swrve getSDK();

    String getLibVersion();

    /**
     * All init variants are declared to throw Exception, so every caller must handle or pass on a
     * failure.
     */
    void initWithAnalyticsKeySecret(int SwrveGameId, String SwrveKey) throws Exception;

    void initWithAnalyticsKeySecretAndUserId(int appId, String swrveApiKey, String UserId) throws Exception;

    void initWithAnalyticsKeySecretAndConfig(int SwrveGameId, String SwrveKey, SwrveConfig SwrveConfig) throws Exception;

    void initWithAnalyticsKeySecretAndUserIdAndAppVersion(int appId, String swrveApiKey, String UserId, String Version) throws Exception;

    void initWithAnalyticsKeySecretAndUserIdAndAppVersionAndSwrveConfig(int appId, String swrveApiKey, String userId, String version, SwrveConfig swrveConfig) throws Exception;

    void initWithAnalyticsKeySecretConfigAndCustomData(int appId, String swrveApiKey, SwrveConfig swrveConfig, HashMap<String, String> customData) throws Exception;

    SwrveConfig getSwrveConfig();

    void registerPlayer(String playerId);

    void logSwrvePurchase(String item, int cost, String currency, int quantity);

    /**
     * Same as the four-argument form but without a quantity.
     */
    void logSwrvePurchase(String item, int cost, String currency);

    void logSwrveCurrencyGiven(String currency, double givenAmount);

    void logAdAction(AdActionAnalytics evt);

    void logFunnelAction(FunnelStepsAnalytics evt);

    void logNavigationAction(NavigationActionAnalytics evt);

    void logTimingAction(TimingAnalytics evt);

    void logIAPAction(IAPAnalytics evt);

    void logPurchaseAction(PurchaseAnalytics evt);

    void logCurrencyGivenAction(CurrencyGivenAnalytics evt);

    void logAction(ActionAnalytics evt);

    void logTestImpressionAction(TestImpressionAnalytics evt);

    void logErrorAction(ErrorAnalytics evt);

    void logFailedReceiptAction(FailedReceiptAnalytics evt);

    /**
     * Takes any IAnalytics, including ones that no typed method covers.
     */
    void logAnalyticsAction(IAnalytics evt);

    void logGoogleIAPAction(String productId, double price, String currency, String receipt, String receiptSignature, SwrveIAPRewards rewards);

    void logGenericAction(String actionString);

    /**
     * Takes a free event type and its data, without an IAnalytics wrapper.
     */
    void logGenericAction(String eventType, HashMap<String, Object> eventData);
}
