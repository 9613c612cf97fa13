/*
 * Contract through which BaseHttpClient obtains account, profile, device and endpoint settings and
 * reports back to its owner. It calls updateCsgSession when a session response arrives and
 * handleGlobalError on each failure wrapped by makeErrorWrapper. Getters are read on every header
 * or URL build, so changed values take effect on the next request.
 */
package com.evtetec.horizonhttp;

import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.List;

public interface IHorizonConfig {
    String getEnvironment();

    String getActiveProfileRole();

    String getActiveProfileRatingLevel();

    String getCsgViewingPlanId();

    String getGuestId();

    String getTenantId();

    String getAccountId();

    String getApiKey();

    String getDeviceType();

    String getDeviceApp();

    String getDeviceAppFullAuth();

    String getDeviceOS();

    /**
     * Sent by BaseHttpClient as the Device-ID header.
     */
    String getDeviceId_2();

    String getDevicePlatform();

    String getAppVersion();

    String getCountry();

    String getLocale();

    String getAccountType();

    String getDeviceName();

    String getProduct();

    String getDefaultProduct();

    String getOldConfigUrl(List<String> products);

    String getConfigUrl();

    OldConfig getOldConfig();

    void setOldConfig(OldConfig config);

    void setConfig(ConfigResponseModel config);

    /**
     * May return null; BaseHttpClient then builds account and content endpoints from an empty
     * base.
     */
    ConfigResponseModel getConfig();

    String getApiTokenUrl();

    /**
     * A null or empty token makes getV2Headers omit the Authorization header.
     */
    String getApiToken();

    String getOutageUrl();

    String getAdobeHeartBeatEventURL();

    String getAuthHeader();

    String getCsgSessionId();

    String getCsgSubscriberId();

    void updateCsgSession(String csgSessionId);

    void updateCsgViewingPlanId(String csgViewingPlan);

    String getCsgPricingPlanType();

    void updateCsgPricingPlanType(String pricingPlanType);

    void updateCsgSubscriptionStart(String subscriptionStart);

    String getSessionToken();

    void handleGlobalError(HorizonHttpError error);
}
