package com.evtetec.disneylife.framework;

import java.util.List;

/**
 * Answers where each backend the app talks to lives, and the ids it presents there. Every base
 * URL is built from one setting, the system property {@value #BACKEND_PROPERTY} (for example
 * "http://127.0.0.1:8080"), which the start and the tests point at the backend stand-in. With the
 * property unset the URLs have no host and every call fails as if offline.
 */
public class BackendSelectorConstants {

    public static final String BACKEND_PROPERTY = "horizon.backend";

    /**
     * The backend environments. Each carries the ids the app presents to that environment's
     * services; the addresses all come from {@value #BACKEND_PROPERTY}.
     */
    public enum BackendEnvironments {
        DEVELOPMENT("dev"),
        QA("qa"),
        STAGE("stage"),
        PRODUCTION("prod");

        private final String key;

        BackendEnvironments(String key) {
            this.key = key;
        }

        @Override
        public String toString() {
            return key;
        }
    }

    private static final BackendEnvironments ENVIRONMENT = BackendEnvironments.STAGE;

    /** Chosen in the locale selector; the config is then asked for this country. */
    private static String _appCountry;

    public static BackendEnvironments getBackendEnvironment() {
        return ENVIRONMENT;
    }

    public static void setAppCountry(String country) {
        _appCountry = country;
    }

    private static String getBaseUrl() {
        String base = System.getProperty(BACKEND_PROPERTY, "").trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base;
    }

    /** GraphQL config endpoint; the chosen country, if any, is its last path segment. */
    public static String getConfigServer() {
        return getBaseUrl() + "/config/graphql" + (_appCountry == null ? "" : "/" + _appCountry);
    }

    /** Old config (images, menu, localized messages, particle effects) for the given sections. */
    public static String getOldConfigServer(List<String> sections) {
        return getBaseUrl() + "/config/old?types=" + String.join(",", sections);
    }

    public static String getApiTokenUrl() {
        return getBaseUrl() + "/api/token";
    }

    public static String getOutageUrl() {
        return getBaseUrl() + "/outage";
    }

    /** The analytics collector that the CTO library posts its event batches to. */
    public static String getAnalyticsCollectorUrl() {
        return getBaseUrl() + "/collector";
    }

    public static String getAdobeHeartBeatEventRequestURL() {
        return getBaseUrl() + "/heartbeat";
    }

    /** The content-delivery services domain: its JSON service lies under /v5.5/SubscriberServiceJson.svc. */
    public static String getServicesDomain() {
        return getBaseUrl();
    }

    public static String getMetadataServicesUrl() {
        return getBaseUrl() + "/metadata";
    }

    public static String getTenantId() {
        return "horizon-tenant";
    }

    public static String getAccountId() {
        return "horizon-account";
    }

    public static String getAuthorizationKey() {
        return "horizon-" + ENVIRONMENT + "-authorization";
    }

    public static String getMosaicApiKey() {
        return "horizon-" + ENVIRONMENT + "-api-key";
    }

    /** The cast SDK's default media receiver. */
    public static String getDefaultChromecastAppId() {
        return "CC1AD845";
    }

    public static String getKochavaAppId() {
        return "horizon-" + ENVIRONMENT + "-kochava";
    }

    public static String getApteligentAppId() {
        return "horizon-" + ENVIRONMENT + "-apteligent";
    }

    public static String getComscorePublisherId() {
        return "horizon-" + ENVIRONMENT + "-comscore";
    }

    public static String getAdobeHeartBeatReportingSuite() {
        return "horizon-" + ENVIRONMENT + "-heartbeat";
    }

    /** Analytics run against stage and production only. */
    public static boolean getEnabledAnalytics() {
        return ENVIRONMENT == BackendEnvironments.STAGE || ENVIRONMENT == BackendEnvironments.PRODUCTION;
    }
}
