// Stand-in for the Swrve SDK's static entry point SwrveSDK (not served here): creates the one Swrve
// instance and passes the calls to it; before createInstance there is no instance and the calls
// that need one fail.
package com.swrve.sdk;

import android.app.Application;

import com.swrve.sdk.config.SwrveConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public final class SwrveSDK {

    private static Swrve instance;

    private SwrveSDK() {
    }

    /**
     * Unlike the Swrve SDK, whose createInstance throws when the application is null or the api
     * key is empty, this stub accepts any arguments and only replaces a null config with a new
     * SwrveConfig.
     */
    public static synchronized Swrve createInstance(Application application, int appId, String apiKey, SwrveConfig config) {
        if (instance == null) {
            instance = new Swrve(application, appId, apiKey, config != null ? config : new SwrveConfig());
        }
        return instance;
    }

    public static synchronized Swrve getInstance() {
        return instance;
    }

    private static Swrve created() {
        Swrve swrve = getInstance();
        if (swrve == null) {
            throw new IllegalStateException("SwrveSDK.createInstance has not been called");
        }
        return swrve;
    }

    public static SwrveConfig getConfig() {
        return created().getConfig();
    }

    public static JSONObject getDeviceInfo() throws JSONException {
        return created().getDeviceInfo();
    }

    public static void userUpdate(Map<String, String> attributes) {
        created().userUpdate(attributes);
    }

    public static void event(String name) {
        created().event(name, null);
    }

    public static void event(String name, Map<String, String> payload) {
        created().event(name, payload);
    }

    public static void purchase(String item, String currency, int cost, int quantity) {
        created().purchase(item, currency, cost, quantity);
    }

    public static void currencyGiven(String currency, double amount) {
        created().currencyGiven(currency, amount);
    }

    public static void iapPlay(String productId, double price, String currency, String receipt, String receiptSignature) {
        created().iapPlay(productId, price, currency, null);
    }

    public static void iapPlay(String productId, double price, String currency, SwrveIAPRewards rewards,
            String receipt, String receiptSignature) {
        created().iapPlay(productId, price, currency, rewards);
    }
}
