package com.evtetec.id.android.siteconfigandl10nprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads site configuration and l10n assets from the site config and l10n services.
 *
 * The multi-threading technique used is a serial executor.
 *
 * Site config and l10n assets are locally cached to reduce network round trips.
 *
 * This class is Volley network framework dependent. The Volley request queue is created from the given context.
 */
public class SiteConfigAndL10nProvider {

    /**
     * Log tag; also used by the request and response classes' own tags in the same way.
     */
    private static final String TAG = SiteConfigAndL10nProvider.class.getSimpleName();

    private static final String EXISTING_HEADER_KEY = "SITE_CONFIG_L10N_EXISTING_HEADER";
    private static final String EXISTING_SITE_CONFIG_AND_L10N_KEY = "EXISTING_SITE_CONFIG_AND_L10N";

    /**
     * 15 minutes is 900000 ms. Within this window, a repeat call for the same URL is answered from
     * memory without a network request.
     */
    private static final long SITECONFIG_L10N_RELOAD_TIME_THRESHOLD = TimeUnit.MINUTES.toMillis(15);

    private static final String L10N_KEY = "l10n";
    private static final String SITE_CONFIG_KEY = "siteConfig";

    private static final String ENV_QA = "qa";
    private static final String ENV_PROD = "prod";

    /**
     * Keyed by getStorageKey with an empty postfix, so each client/env/language/ageBand
     * combination gets one instance. Only the context from the first call for a key is used. Later
     * contexts are ignored.
     */
    private static Map<String, SiteConfigAndL10nProvider> clientConfigProviders = new HashMap<>();

    @NonNull
    private String clientId;
    @NonNull
    private String environment;
    @NonNull
    private String languageCode;
    @Nullable
    private String ageBand;

    private String finalSiteConfigAndL10nKey;
    private String finalHeaderKey;
    private String finalSiteConfigKey;
    private String finalL10nKey;

    private RequestQueue queue;
    private SharedPreferences preferences;

    private JSONObject lastCachedL10n;
    private JSONObject lastCachedSiteConfig;

    @VisibleForTesting String loadedURL = null;
    @VisibleForTesting Long dateSiteConfigL10nLastLoaded;

    /**
     * A single thread runs getConfig tasks in submission order. The network callbacks are
     * delivered by the Volley queue, not by this executor.
     */
    private ExecutorService serialExecutor = Executors.newFixedThreadPool(1);

    /**
     * Creates a provider; instances are normally accessed using {@link #getInstance}
     *
     * @param clientId non null site config client identifier value
     * @param environment non null deployment environment
     * @param languageCode non null language code
     * @param ageBand nullable for no age band
     * @param context to create volley request queue from
     */
    @VisibleForTesting
    public SiteConfigAndL10nProvider(@NonNull String clientId, @NonNull String environment,
            @NonNull String languageCode, @Nullable String ageBand, @NonNull Context context) {
        super();

        this.clientId = clientId;
        this.environment = environment;
        this.languageCode = languageCode;
        this.ageBand = ageBand;

        // Example: clientId "abc", env "prod", language "en-US" and no age band give
        // "abc:prod:en-US::EXISTING_SITE_CONFIG_AND_L10N". That key also names the preferences
        // file, so each combination is stored separately.
        finalSiteConfigAndL10nKey = getStorageKey(clientId, environment, languageCode, ageBand, EXISTING_SITE_CONFIG_AND_L10N_KEY);
        finalHeaderKey = getStorageKey(clientId, environment, languageCode, ageBand, EXISTING_HEADER_KEY);
        finalSiteConfigKey = getStorageKey(clientId, environment, languageCode, ageBand, SITE_CONFIG_KEY);
        finalL10nKey = getStorageKey(clientId, environment, languageCode, ageBand, L10N_KEY);

        queue = Volley.newRequestQueue(context);
        preferences = context.getSharedPreferences(finalSiteConfigAndL10nKey, Context.MODE_PRIVATE);
    }

    /**
     * Get an instance of {@link SiteConfigAndL10nProvider} for the given site config
     * client id and language pref
     *
     * @param clientId site config client identifier
     * @param env deployment environment
     * @param languagePref language code
     * @param ageBand nullable for no age band
     * @param context Android context
     * @return A provider instance for the given client and locale
     */
    public static SiteConfigAndL10nProvider getInstance(@NonNull String clientId, @NonNull String env,
            @NonNull String languagePref, @Nullable String ageBand, @NonNull Context context) {

        // The empty postfix yields "abc:prod:en-US::", which never equals any of the storage keys
        // built with a postfix.
        String key = SiteConfigAndL10nProvider.getStorageKey(clientId, env, languagePref, ageBand, "");

        if (!clientConfigProviders.containsKey(key)) {
            clientConfigProviders.put(key, new SiteConfigAndL10nProvider(clientId, env, languagePref, ageBand,
                    context));
        }

        return clientConfigProviders.get(key);
    }

    public interface Listener {
        /**
         * A loading error has occurred loading either the site config or l10n or both
         *
         * @param e the volley network surfaced error
         */
        void onConfigLoadFailure(VolleyError e);

        /**
         * Both the site config and l10n have been loaded successfully. This success may or may
         * not have included a cache refresh depending on how recently either was refreshed.
         *
         * @param siteConfig the loaded site config
         * @param l10n the loaded l10n
         */
        void onConfigLoadSuccess(JSONObject siteConfig, JSONObject l10n);
    }

    /**
     * Get the latest site config and L10n from the site config L10n service
     *
     * @param listener notified of the result, may be null
     */
    public void getConfig(final Listener listener) {

        serialExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final String clientConfigURL = getUrlForSiteConfigLanguagePref(languageCode, ageBand);

                // ensure the url hasn't changed (if it has, reload) OR MORE THAN 15 MINUTES HAVE PASSED
                boolean processRequest = false;
                final JSONObject cachedSiteConfig;
                final JSONObject cachedL10n;
                // The in-memory copy is reused only when this URL was loaded before and a site
                // config was parsed. lastCachedL10n may still be null when handed to the listener.
                synchronized (SiteConfigAndL10nProvider.this) {
                    if (loadedURL != null && loadedURL.equals(clientConfigURL) && lastCachedSiteConfig != null) {
                        if (isSiteConfigReloadRequired()) {
                            processRequest = true;
                        }
                    } else {
                        processRequest = true;
                    }
                    cachedSiteConfig = lastCachedSiteConfig;
                    cachedL10n = lastCachedL10n;
                }

                if (!processRequest) {
                    if (null != listener) {
                        listener.onConfigLoadSuccess(cachedSiteConfig, cachedL10n);
                    }
                } else {
                    SiteConfigProviderRequest v2SiteConfigProviderRequest =
                            new SiteConfigProviderRequest(Request.Method.GET, clientConfigURL,
                                    new Response.Listener<SiteConfigProviderResponse>() {
                                        @Override
                                        public void onResponse(SiteConfigProviderResponse response) {
                                            Log.d(TAG, "onResponse() called");
                                            // The load time is set on every successful response,
                                            // including not-modified ones, so a 304 also restarts
                                            // the 15-minute window.
                                            synchronized (SiteConfigAndL10nProvider.this) {
                                                loadedURL = clientConfigURL;
                                                dateSiteConfigL10nLastLoaded = System.currentTimeMillis();
                                            }

                                            //if the response was not modified (returns false), then we will not attempt to parse the L10N and siteConfig
                                            if (response.isModified()) {
                                                try {
                                                    JSONObject responseJson = response.getResponse();

                                                    if (responseJson != null) {
                                                        // getString throws when a key is absent, so nothing
                                                        // is saved unless both l10n and siteConfig are
                                                        // present.
                                                        String l10nJSON = responseJson.getString(L10N_KEY);

                                                        String siteConfigJSON = responseJson.getString(SITE_CONFIG_KEY);

                                                        saveResponseSiteConfigAndL10ToPrefs(siteConfigJSON, l10nJSON);
                                                        saveExistingHeader(response.getResponseHeaders());
                                                    } else {
                                                        Log.e(TAG, "Response from server was malformed or missing");
                                                    }
                                                } catch (JSONException je) {
                                                    Log.e(TAG, "Error converting the L10n or site config into a String.", je);
                                                }
                                            }
                                            // Runs for both fresh and not-modified responses.
                                            // apply() updates the in-memory preferences at once,
                                            // so this read sees the values just saved. On a 304 it
                                            // yields the values from an earlier full response,
                                            // possibly one stored by a previous process.
                                            final JSONObject loadedSiteConfig;
                                            final JSONObject loadedL10n;
                                            synchronized (SiteConfigAndL10nProvider.this) {
                                                loadSiteConfigAndL10nFromPrefs();
                                                loadedSiteConfig = lastCachedSiteConfig;
                                                loadedL10n = lastCachedL10n;
                                            }
                                            if (null != listener) {
                                                if (loadedSiteConfig == null) {
                                                    listener.onConfigLoadFailure(new VolleyError("Site config missing from response"));
                                                } else {
                                                    listener.onConfigLoadSuccess(
                                                            loadedSiteConfig, loadedL10n);
                                                }
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            Log.d(TAG, "onErrorResponse() called");
                                            // A failure leaves loadedURL, the load time and the
                                            // cached objects unchanged, so a later call retries
                                            // the network.
                                            if (null != listener) {
                                                listener.onConfigLoadFailure(error);
                                            }
                                        }
                                    }, getExistingHeaders());
                    queue.add(v2SiteConfigProviderRequest);
                }
            }
        });
    }

    private void saveResponseSiteConfigAndL10ToPrefs(String siteConfigJSON, String l10nJSON) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(finalL10nKey, l10nJSON);
        editor.putString(finalSiteConfigKey, siteConfigJSON);
        editor.apply();
    }

    /**
     * Load the cached site config and l10n from the shared preferences
     */
    private void loadSiteConfigAndL10nFromPrefs() {
        // A missing entry gives null. The resulting NullPointerException is caught with parse
        // errors, and the previously cached object is kept.
        String l10nJSON = preferences.getString(finalL10nKey, null);

        try {
            lastCachedL10n = new JSONObject(l10nJSON);
        } catch (NullPointerException | JSONException je) {
            Log.e(TAG, "Error converting the L10n String into a JSONObject.", je);
        }

        String siteConfigJSON = preferences.getString(finalSiteConfigKey, null);

        try {
            lastCachedSiteConfig = new JSONObject(siteConfigJSON);
        } catch (NullPointerException | JSONException je) {
            Log.e(TAG, "Error converting the site config String into a JSONObject.", je);
        }
    }

    private String getHeadersStorageKey() {
        return finalHeaderKey;
    }

    /**
     * Get a key for the shared preference cache that indicates the client and env
     * @param clientId
     * @param env
     * @param languagePref
     * @param ageband
     * @param postfix
     * @return A key for caching site config and l10n
     */
    @VisibleForTesting
    static String getStorageKey(@NonNull String clientId, @NonNull String env,
            @NonNull String languagePref, @Nullable String ageband, @NonNull String postfix) {

        // A null age band becomes an empty segment, so null and "" produce the same key.
        if (ageband == null) {
            ageband = "";
        }

        return clientId + ":" + env + ":" + languagePref + ":" + ageband + ":" + postfix;
    }

    /**
     * Get the URL to the site config and l10n REST service
     *
     * @param languagePref Locale String
     * @param ageband nullable for no age band
     * @return URL for the service
     */
    @VisibleForTesting
    String getUrlForSiteConfigLanguagePref(String languagePref, String ageband) {
        // Default to production
        final String baseUrl = "https://";
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(baseUrl);

        // Determine the environment information, and set the URL information appropriately
        if (environment.equalsIgnoreCase("stg")) {
            urlBuilder.append("stg.");
        }

        if (environment.equalsIgnoreCase("qa") || environment.equalsIgnoreCase("dev")) {
            urlBuilder.append("ui-qa.idservice.example/v2/");
        } else {
            urlBuilder.append("cdn.idservice.example/v2/");
        }

        urlBuilder.append(clientId);
        urlBuilder.append('-');
        if (environment.equalsIgnoreCase("stg")) {
            urlBuilder.append("STAGE");
        } else {
            urlBuilder.append(environment.toUpperCase());
        }
        urlBuilder.append('/');

        urlBuilder.append(languagePref);
        urlBuilder.append("?include=l10n,config&collection=mobile,legal,epc&jsonFormat=compact");

        if (ENV_QA.equalsIgnoreCase(environment)) {
            urlBuilder.append("&content=qa");
            urlBuilder.append("&config=qa");
        }

        if (ageband != null) {
            urlBuilder.append("&ageBand=");
            urlBuilder.append(ageband);
        }

        return urlBuilder.toString();
    }

    /**
     * An empty map means the request sends no conditional headers, so the server returns a full
     * body.
     */
    private Map<String, String> getExistingHeaders() {
        String existingHeaderJSON = preferences.getString(getHeadersStorageKey(), null);

        if(existingHeaderJSON != null) {
            //Convert the Headers JSON String into its String value Map
            return new Gson().fromJson(existingHeaderJSON, Map.class);
        } else {
            //Pass an "empty" map
            return new HashMap<>();
        }
    }

    /**
     * All response headers are stored, but the request only reads ETag and Date back.
     */
    private void saveExistingHeader(Map<String, String> existingHeader) {
        //Convert the headers to JSON for storage
        String existingHeaderJSON = new Gson().toJson(existingHeader);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(getHeadersStorageKey(), existingHeaderJSON);
        editor.apply();
    }

    private boolean isSiteConfigReloadRequired() {
        if (dateSiteConfigL10nLastLoaded == null) {
            return true;
        }

        // ">=" means exactly 15 minutes already triggers a reload.
        if (getTimeElapsedSinceLastLoad() >= SITECONFIG_L10N_RELOAD_TIME_THRESHOLD) {
            return true;
        }

        Log.d(TAG, "isSiteConfigReloadRequired() detected reload not required.");
        return false;
    }

    private long getTimeElapsedSinceLastLoad() {
        // Only called after the null check in isSiteConfigReloadRequired, so unboxing cannot fail
        // here.
        long elapsedMillis = (System.currentTimeMillis() - dateSiteConfigL10nLastLoaded);

        Log.d(TAG, "Time since last load: " + (elapsedMillis / 1000) + " seconds");

        return elapsedMillis;
    }

}
