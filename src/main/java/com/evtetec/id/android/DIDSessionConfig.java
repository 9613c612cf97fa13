/*
 * Static, process-wide settings. loadConfig fills the manifest-backed fields; before it runs, the
 * getters return null, false or the "prod" default. The language and CSS values are set at run
 * time. Environment details load on first use and are then cached, and both base-URL getters check
 * the system property on every call before falling back to the current environment.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.os.Bundle;

import com.evtetec.id.android.log.DIDInstrumented;

import java.util.Map;

/**
 * The SDK's settings. loadConfig reads them from the application's manifest meta-data:
 * com.evtetec.id.android.CLIENT_ID, .ENV (an environment name of DIDSessionConfigUtils, "prod"
 * when absent), .SSO_NAMESPACE and .HIDE_STATUS_BAR. The system property "did.service.url", when
 * set, points the guest service and the sign-in page at that address instead of the environment's.
 */
public class DIDSessionConfig {

    static final String META_DATA_PREFIX = "com.evtetec.id.android.";
    public static final String SERVICE_URL_PROPERTY = "did.service.url";
    private static final String DEFAULT_LANGUAGE_PREFERENCE = "en-US";
    private static final String DEFAULT_ENV = "prod";

    private static String clientId;
    /**
     * Starts at the default, so getEnv and getEnvironment work before loadConfig runs or when the
     * meta-data is missing.
     */
    private static String env = DEFAULT_ENV;
    private static String ssoNamespace;
    private static boolean statusBarHidden;
    private static String languagePreference;
    private static String cssOverrideUrl;
    private static Map<String, DIDEnvironmentInformation> environments;

    @DIDInstrumented
    public static void loadConfig(Context context) {
        Bundle metaData = DIDSessionConfigUtils.getApplicationMetaData(context);
        if (metaData == null) {
            DIDLogger.e(DIDSessionConfig.class.getSimpleName(), "No SDK settings in the manifest meta-data");
            // Returning here keeps any values loaded earlier, or the initial defaults.
            return;
        }
        clientId = metaData.getString(META_DATA_PREFIX + "CLIENT_ID");
        // An ENV name with no matching environment is still stored; getEnvironment falls back to
        // "prod" for it.
        env = metaData.getString(META_DATA_PREFIX + "ENV", DEFAULT_ENV);
        ssoNamespace = metaData.getString(META_DATA_PREFIX + "SSO_NAMESPACE");
        statusBarHidden = metaData.getBoolean(META_DATA_PREFIX + "HIDE_STATUS_BAR", false);
    }

    public static String getClientId() {
        return clientId;
    }

    public static String getEnv() {
        return env;
    }

    public static String getSSONamespace() {
        return ssoNamespace;
    }

    public static boolean isStatusBarHidden() {
        return statusBarHidden;
    }

    public static void setLanguagePreference(String language) {
        languagePreference = language;
    }

    public static String getLanguagePreference() {
        // Null and empty both mean no preference, so setting "" gives back "en-US".
        return DIDUtils.isNullOrEmpty(languagePreference) ? DEFAULT_LANGUAGE_PREFERENCE : languagePreference;
    }

    public static String getDefaultLanguagePreference() {
        return DEFAULT_LANGUAGE_PREFERENCE;
    }

    public static void setCssOverrideUrl(String url) {
        cssOverrideUrl = url;
    }

    public static String getCssOverrideUrl() {
        return cssOverrideUrl;
    }

    static DIDEnvironmentInformation getEnvironment() {
        // Loaded once and cached; a later change of env is still honoured because the lookup
        // happens on each call.
        if (environments == null) {
            environments = DIDSessionConfigUtils.loadEnvironments();
        }
        DIDEnvironmentInformation environment = environments.get(env);
        // With env "qa1" missing from the map, for example, the "prod" entry is returned.
        return environment != null ? environment : environments.get(DEFAULT_ENV);
    }

    public static String getGuestControllerBaseURL() {
        String override = System.getProperty(SERVICE_URL_PROPERTY);
        // A non-empty property wins over the environment's address; an empty value counts as
        // unset.
        return !DIDUtils.isNullOrEmpty(override) ? override : getEnvironment().getGuestControllerBaseURL();
    }

    public static String getLightBoxBaseURL() {
        String override = System.getProperty(SERVICE_URL_PROPERTY);
        return !DIDUtils.isNullOrEmpty(override) ? override : getEnvironment().getLightBoxBaseURL();
    }
}
