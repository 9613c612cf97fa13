// Stand-in for the Swrve SDK's Swrve instance (not served here). The engagement service is not
// rebuilt: the instance keeps its config and the user properties it is given, works out the
// device info from the device, and logs events and purchases.
package com.swrve.sdk;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import com.swrve.sdk.config.SwrveConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Swrve {

    private static final String TAG = "Swrve";
    private static final String VERSION = "stand-in";

    private final Application application;
    private final int appId;
    private final String apiKey;
    private final SwrveConfig config;
    private final Map<String, String> userProperties = new HashMap<>();

    Swrve(Application application, int appId, String apiKey, SwrveConfig config) {
        this.application = application;
        this.appId = appId;
        this.apiKey = apiKey;
        this.config = config;
    }

    public static String getVersion() {
        return VERSION;
    }

    SwrveConfig getConfig() {
        return config;
    }

    JSONObject getDeviceInfo() throws JSONException {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        JSONObject info = new JSONObject();
        info.put("swrve.device_name", Build.MANUFACTURER + " " + Build.MODEL);
        info.put("swrve.os", "Android");
        info.put("swrve.os_version", Build.VERSION.RELEASE);
        info.put("swrve.device_dpi", metrics.densityDpi);
        info.put("swrve.device_width", metrics.widthPixels);
        info.put("swrve.device_height", metrics.heightPixels);
        info.put("swrve.device_region", Locale.getDefault().getCountry());
        info.put("swrve.utc_offset_seconds", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        return info;
    }

    public synchronized void userUpdate(Map<String, String> attributes) {
        userProperties.putAll(attributes);
    }

    /**
     * Only logs the event here, whereas the Swrve SDK queues events and sends them to its servers
     * in batches.
     */
    void event(String name, Map<String, String> payload) {
        Log.d(TAG, "event " + name + (payload != null ? " " + payload : ""));
    }

    void purchase(String item, String currency, int cost, int quantity) {
        Log.d(TAG, "purchase " + quantity + " x " + item + " for " + cost + " " + currency);
    }

    void currencyGiven(String currency, double amount) {
        Log.d(TAG, "currency given " + amount + " " + currency);
    }

    void iapPlay(String productId, double price, String currency, SwrveIAPRewards rewards) {
        Log.d(TAG, "iap " + productId + " for " + price + " " + currency + (rewards != null ? " with rewards" : ""));
    }
}
