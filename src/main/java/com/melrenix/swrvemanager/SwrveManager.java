package com.melrenix.swrvemanager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.melrenix.swrvemanager.analytics.ActionAnalytics;
import com.melrenix.swrvemanager.analytics.AdActionAnalytics;
import com.melrenix.swrvemanager.analytics.CurrencyGivenAnalytics;
import com.melrenix.swrvemanager.analytics.ErrorAnalytics;
import com.melrenix.swrvemanager.analytics.FailedReceiptAnalytics;
import com.melrenix.swrvemanager.analytics.FunnelStepsAnalytics;
import com.melrenix.swrvemanager.analytics.GenericStringAnalytics;
import com.melrenix.swrvemanager.analytics.IAPAnalytics;
import com.melrenix.swrvemanager.analytics.IAnalytics;
import com.melrenix.swrvemanager.analytics.NavigationActionAnalytics;
import com.melrenix.swrvemanager.analytics.PurchaseAnalytics;
import com.melrenix.swrvemanager.analytics.TestImpressionAnalytics;
import com.melrenix.swrvemanager.analytics.TimingAnalytics;
import com.melrenix.swrvemanager.utils.EncryptUtils;
import com.evtetec.dcpi.swrveutils.SwrveUtilsPlugin;
import com.google.gson.Gson;
import com.swrve.sdk.Swrve;
import com.swrve.sdk.SwrveIAPRewards;
import com.swrve.sdk.SwrveSDK;
import com.swrve.sdk.config.SwrveConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide wrapper around the Swrve SDK. The constructor is private, so createInstance is the
 * only way to get an instance, and most state is static and shared.
 */
public class SwrveManager implements ISwrveManager
{

    /*
    *  Constants
    */
    public static final String LOG_TAG = "SwrveManager";
    public static final String SWRVEMANAGER_VERSION = "1.5.0";

    /*************************************************
     *
     *     Private fields
     *
     *************************************************/

    private static int mSwrveAppId;
    private static String mSwrveAnalyticsKey;
    private static final Object initLock = new Object() {};
    private static boolean mDebugEnabled = false;
    @SuppressLint("StaticFieldLeak")
    private static SwrveManager swrveManagerInstance;
    private static SwrveConfig mSwrveConfig;
    private static boolean mIsAmazon = false;
    private Application mApplicationRef = null;
    private HashSet<String> EventsSet = new HashSet<String>();
    private HashMap<String, String> customUserData = null;
    private final int SWRVE_MAX_PAYLOAD = 500;
    private final int SWRVE_MAX_EVENT_NAMES = 1000;

    /*************************************************
     *
     *     Constructor (private)
     *
     *************************************************/
    private SwrveManager(Application application)
    {
        mApplicationRef = application;
    }


    /*************************************************
     *
     *     Init methods
     *
     *************************************************/

    public static synchronized SwrveManager createInstance(Application application)
    {
        synchronized (initLock)
        {
            // Only the first call builds the instance. Later calls return the existing one and
            // ignore their argument.
            if (null == swrveManagerInstance)
            {
                // Matches the manufacturer "amazon" in any letter case. The flag is set only when
                // the first instance is created. On Amazon it skips the push-channel check and
                // turns logGoogleIAPAction into a no-op.
                if (Build.MANUFACTURER.toLowerCase().equalsIgnoreCase("amazon"))
                {
                    mIsAmazon = true;
                }

                swrveManagerInstance = new SwrveManager(application);

                // If setContext fails, the failure is only logged and the instance is still
                // returned.
                try {
                    SwrveUtilsPlugin.setContext(swrveManagerInstance.mApplicationRef.getApplicationContext());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error trying to setContext on swrveUtilsPlugin: " + e.getMessage());
                }
            }
        }

        return swrveManagerInstance;
    }

    /**
     * The context is cast to Activity, so any other Context type throws ClassCastException. This
     * overload never sets the Amazon flag; call setIsAmazon if it is needed.
     */
    @Deprecated
    public static synchronized SwrveManager createInstance(Context context)
    {
        synchronized (initLock)
        {
            if (null == swrveManagerInstance)
            {
                Log.w(LOG_TAG, "deprecated method, please use `createInstance(Application application)` instead.");

                swrveManagerInstance = new SwrveManager(((Activity)context).getApplication());

                try {
                    SwrveUtilsPlugin.setContext(swrveManagerInstance.mApplicationRef.getApplicationContext());
                } catch (Exception e) {
                    Log.e(LOG_TAG, "error trying to setContext on swrveUtilsPlugin: " + e.getMessage());
                }
            }
        }

        return swrveManagerInstance;
    }

    /**
     * Returns null until one of the createInstance overloads has run.
     */
    public static SwrveManager getInstance()
    {
        return swrveManagerInstance;
    }

    @Override
    public Swrve getSDK()
    {
        return (Swrve) SwrveSDK.getInstance();
    }

    @Override
    public String getLibVersion()
    {
        return "SwrveManager: " + SWRVEMANAGER_VERSION + ", Swrve SDK: " + Swrve.getVersion();
    }

    public boolean getIsAmazon()
    {
        return mIsAmazon;
    }
    public void setIsAmazon(boolean isAmazon)
    {
        mIsAmazon = isAmazon;
    }


    /**
     * Initializes the Swrve SDK, filling in the app version from the package if it is not set
     *
     * @param SwrveGameId Swrve's game ID
     * @param SwrveKey Swrve's game API key
     * @throws Exception
     */

    @Override
    public void initWithAnalyticsKeySecret(int SwrveGameId, String SwrveKey) throws Exception
    {
        //force https calls
        getSwrveConfig().setUseHttpsForEventsUrl(true);
        getSwrveConfig().setUseHttpsForContentUrl(true);

        // The package version is used only when no version is set yet. An explicit version, as set
        // by initWithAnalyticsKeySecretAndUserIdAndAppVersion, takes precedence. A getPackageInfo
        // failure is thrown to the caller.
        if(getSwrveConfig().getAppVersion() == null || getSwrveConfig().getAppVersion().isEmpty())
        {
            PackageInfo pInfo = mApplicationRef.getApplicationContext().getPackageManager().getPackageInfo(mApplicationRef.getApplicationContext().getPackageName(), 0);

            if(pInfo.versionName != null)
            {
                getSwrveConfig().setAppVersion(pInfo.versionName);
            }
        }

        // Only a JSONException from reading device info is swallowed here. Other exceptions
        // propagate to the caller.
        try
        {
            finishSwrveSDKInit(SwrveGameId, SwrveKey, mSwrveConfig);
        }
        catch(JSONException e)
        {
            Log.e(LOG_TAG, "Unable to finishSwrveSDKInit: " + e.getMessage());
        }
    }

    @Override
    public void initWithAnalyticsKeySecretAndUserId(int appId, String swrveApiKey, String UserId) throws Exception
    {
        // The user id must be on the config before the SDK instance is created, so registration
        // comes first.
        registerPlayer(UserId);
        initWithAnalyticsKeySecret(appId, swrveApiKey);
    }

    @Override
    public void initWithAnalyticsKeySecretAndConfig(int SwrveGameId, String SwrveKey, SwrveConfig SwrveConfig) throws Exception
    {
        // Replaces any config built earlier, including a user id from registerPlayer. The https
        // flags and the package-version fallback are not applied on this path.
        mSwrveConfig = SwrveConfig;

        try
        {
            finishSwrveSDKInit(SwrveGameId, SwrveKey, mSwrveConfig);
        }
        catch(JSONException e)
        {
            Log.e(LOG_TAG, "Unable to finishSwrveSDKInit: " + e.getMessage());
        }

    }

    @Override
    public void initWithAnalyticsKeySecretAndUserIdAndAppVersion(int appId, String swrveApiKey, String UserId, String Version) throws Exception
    {
        // Setting the version first makes the package-version fallback skip.
        getSwrveConfig().setAppVersion(Version);
        initWithAnalyticsKeySecretAndUserId(appId, swrveApiKey, UserId);
    }

    @Override
    public void initWithAnalyticsKeySecretAndUserIdAndAppVersionAndSwrveConfig(int appId, String swrveApiKey, String userId, String version, SwrveConfig swrveConfig) throws Exception {
        // The caller's config replaces the current one. The user id below is stored as given,
        // without the URL encoding that registerPlayer applies. Every exception from init is
        // logged here, not thrown.
        mSwrveConfig = swrveConfig;
        getSwrveConfig().setAppVersion(version);
        getSwrveConfig().setUserId(userId);

        try {
            finishSwrveSDKInit(appId, swrveApiKey, mSwrveConfig);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unable to finishSwrveSDKInit: " + e.getMessage());
        }
    }


    @Override
    public void initWithAnalyticsKeySecretConfigAndCustomData(int appId, String swrveApiKey, SwrveConfig swrveConfig, HashMap<String, String> customData) throws Exception {
        // A null map keeps whatever custom data was stored before.
        if (customData != null)
        {
            customUserData = customData;
        }
        initWithAnalyticsKeySecretAndConfig(appId, swrveApiKey, swrveConfig);
    }


    /**
     *
     * finishSwrveSDKInit - process used by the init methods
     * to initialize the swrve sdk and send the device info as a user update
     *
     * @param SwrveGameId
     * @param SwrveKey
     * @param SwrveConfig
     */

    private void finishSwrveSDKInit(int SwrveGameId, String SwrveKey, SwrveConfig SwrveConfig) throws Exception
    {
        // Push setup is checked only for non-Amazon devices with automatic push registration. On
        // API 26 and up, a missing default channel is logged as a warning and init continues.
        if(!mIsAmazon)
        {
            /*
            *  We only want to check for PushRegistration if applicable. ie not amazon & enabled in config
            */
            if(SwrveConfig.isPushRegistrationAutomatic())
            {
                try
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    {
                        NotificationChannel channel = SwrveConfig.getDefaultNotificationChannel();

                        if(channel == null)
                        {
                            throw new Exception("Default Notification Channel needs to be set!");
                        }

                        Log.d(LOG_TAG, "channelID: " + channel.getId() + " and name: " + channel.getName());
                    }
                } catch (Exception e)
                {
                    Log.w(LOG_TAG, "SwrveConfig checked failed: " + e.getMessage());
                }
            }
        }

        // Initialize the Swrve SDK
        try
        {
            // A failed SDK creation is logged and rethrown to the caller. On success, the SDK's own
            // config becomes the stored config.
            SwrveSDK.createInstance(mApplicationRef, SwrveGameId, SwrveKey, SwrveConfig);
            mSwrveConfig = SwrveSDK.getConfig();
        }
        catch(Exception e)
        {
            //Something went afoul with the config call
            Log.e(LOG_TAG, "Could not initialize the SwrveSDK: " + e.getMessage());
            throw e;
        }

        // getString throws JSONException for a missing key. That ends init before userUpdate, and
        // only the callers that catch JSONException absorb it.
        JSONObject devInfo = SwrveSDK.getDeviceInfo();
        Map<String, String> mInfo = new HashMap<String, String>();

        String mDeviceName = devInfo.getString("swrve.device_name");
        mInfo.put("device_name", mDeviceName);
        mInfo.put("os", devInfo.getString("swrve.os"));
        mInfo.put("device_dpi", devInfo.getString("swrve.device_dpi"));
        mInfo.put("device_width", devInfo.getString("swrve.device_width"));
        mInfo.put("device_height", devInfo.getString("swrve.device_height"));

        // swrve_user_id is sent only when a user id is set.
        if(getSwrveConfig().getUserId() != null)
        {
            mInfo.put("swrve_user_id", getSwrveConfig().getUserId());
        }
        SwrveUtilsPlugin _swrveUtils = SwrveUtilsPlugin.instance();
        mInfo.put("jailbroken.is_jailbroken", String.valueOf(_swrveUtils.isJailBroken()));
        mInfo.put("lat.is_lat", String.valueOf(_swrveUtils.isLat()));

        try
        {
            // If either encrypted value fails, its key is left out of the update and the rest is
            // still sent.
            String mGida = EncryptUtils.aesEncrypt(mDeviceName, _swrveUtils.gida());
            mInfo.put("gida", mGida);
        }
        catch(Exception ex)
        {
            Log.e(LOG_TAG, "gida encryption exception thrown: " + ex.getMessage());
        }

        //Check esk thing
        try
        {
            String mEsk = EncryptUtils.rsaEncrypt(mApplicationRef.getApplicationContext());
            mInfo.put("esk", mEsk);
        }
        catch(Exception ex)
        {
            Log.e(LOG_TAG, "esk encryption exception thrown: " + ex.getMessage());
        }

        // Custom entries never overwrite the built-in keys; a clash is reported only through debug
        // logging. A null key or value throws NullPointerException on toString().
        if(customUserData != null)
        {
            for (Map.Entry entrySet : customUserData.entrySet())
            {
                if (!mInfo.containsKey(entrySet.getKey()))
                {
                    mInfo.put(entrySet.getKey().toString(), entrySet.getValue().toString());
                }
                else
                {
                    Log("Duplicate KEY!!! unable to add " + entrySet.getKey().toString() + " - " + entrySet.getValue().toString());
                }
            }
        }

        // All device and custom attributes go out as one user update.
        SwrveSDK.getInstance().userUpdate(mInfo);
    }

    /*************************************************
     *
     *     User Swrve config methods
     *
     *************************************************/

    @Override
    public SwrveConfig getSwrveConfig()
    {
        // The config is created lazily, so setters can be used before any init call.
        if(mSwrveConfig == null)
        {
            mSwrveConfig = new SwrveConfig();
        }

        return mSwrveConfig;
    }


    /**
     * registerPlayer
     * Sets Swrve UserID (URL encoded) on the config
     * This should be set before init is called
     * @param playerId
     */
    @Override
    public void registerPlayer(String playerId)
    {
        try
        {
            // The id is URL-encoded as UTF-8. For example, "a b@c" is stored as "a+b%40c".
            getSwrveConfig().setUserId(URLEncoder.encode(playerId, "utf-8"));
        }
        catch(UnsupportedEncodingException e)
        {
            Log.e(LOG_TAG, "registerPlayer error: " + e.getMessage());
        }
    }










    /*************************************************
     *
     *     Logging methods
     *
     *************************************************/

    public static void setDebugLogging(boolean DebugLoggingEnabled)
    {
        mDebugEnabled = DebugLoggingEnabled;
    }

    public static boolean getDebugLogging()
    {
        return mDebugEnabled;
    }

    /**
     * Log
     * Writes a debug log message when debug logging is enabled.
     * @param message
     */
    public static void Log(String message)
    {
        // Output depends on the static flag, so it applies to every caller.
        if(mDebugEnabled)
        {
            Log.d(LOG_TAG, message);
        }
    }
















    /*************************************************
     *
     *     SwrvePurchase / iap methods
     *
     *************************************************/

    /**
     * logSwrvePurchase
     * Tracking revenue comes from Swrve Analytics API to track purchases made through other means
     * @param item
     * @param cost
     * @param currency
     * @param quantity
     */
    @Override
    public void logSwrvePurchase(String item, int cost, String currency, int quantity)
    {
        // The SDK takes currency before cost, which is the reverse of this method's parameter
        // order.
        SwrveSDK.purchase(item, currency, cost, quantity);
    }

    @Override
    public void logSwrvePurchase(String item, int cost, String currency)
    {
        // Quantity defaults to 1.
        SwrveSDK.purchase(item, currency, cost, 1);
    }

    /**
     * logSwrveCurrencyGiven
     * Tracking currency given to player
     * @param currency
     * @param givenAmount
     */
    @Override
    public void logSwrveCurrencyGiven(String currency, double givenAmount)
    {
        SwrveSDK.currencyGiven(currency, givenAmount);
    }









    /*************************************************
     *
     *     Logging actions methods
     *
     *************************************************/


    /**
     * logAdAction
     * Tracks various Ad actions that happen in the game
     * @param evt
     */
    @Override
    public void logAdAction(AdActionAnalytics evt)
    {
        Log("Logging AdAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     * logFunnelAction
     * @param evt
     */
    @Override
    public void logFunnelAction(FunnelStepsAnalytics evt)
    {
        Log("Logging FunnelStepsAnalytics: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     * logNavigationAction
     * Tracks various Navigation actions that happen in the game
     * @param evt
     */
    @Override
    public void logNavigationAction(NavigationActionAnalytics evt)
    {
        Log("Logging NavigationAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     *
     * logTimingAction
     * Tracks various Timing actions that happen in the game
     * @param evt
     */
    @Override
    public void logTimingAction(TimingAnalytics evt)
    {
        Log("Logging TimingAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     * logIAPAction
     * Tracks various iap actions that happen in the game
     * @param evt
     */
    @Override
    public void logIAPAction(IAPAnalytics evt)
    {
        Log("Logging IAPAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     * logPurchaseAction
     * Tracks various Purchase actions that happen in the game
     * @param evt
     */
    @Override
    public void logPurchaseAction(PurchaseAnalytics evt)
    {
        Log("Logging PurchaseAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     * logCurrencyGivenAction
     * Tracks various CurrencyGiven actions that happen in the game
     * @param evt
     */
    @Override
    public void logCurrencyGivenAction(CurrencyGivenAnalytics evt)
    {
        Log("Logging CurrencyGivenAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     *
     * logAction
     * Tracks various Action actions that happen in the game
     * @param evt
     */
    @Override
    public void logAction(ActionAnalytics evt)
    {
        Log("Logging ActionAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     * logTestImpressionAction
     * Tracks various TestImpression actions that happen in the game
     * @param evt
     */
    @Override
    public void logTestImpressionAction(TestImpressionAnalytics evt)
    {
        Log("Logging TestImpression: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     * logErrorAction
     * Tracks various Error actions that happen in the game
     * @param evt
     */
    @Override
    public void logErrorAction(ErrorAnalytics evt)
    {
        Log("Logging ErrorAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    /**
     *
     * logFailedReceiptAction
     * Tracks various  Failed Receipt Actions that happen in the game
     * @param evt
     */
    @Override
    public void logFailedReceiptAction(FailedReceiptAnalytics evt)
    {
        Log("Logging ErrorAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    @Override
    public void logAnalyticsAction(IAnalytics evt)
    {
        Log("Logging generic AnalyticsAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    @Override
    public void logGoogleIAPAction(String productId, double price, String currency, String receipt, String receiptSignature, SwrveIAPRewards rewards)
    {
        // On Amazon, no IAP event is sent at all.
        if(mIsAmazon)
        {
            //swrve iap logging is not supported for amazon devices
            Log.w(LOG_TAG, "swrve iap logging not support on amazon devices");
            return;
        }

        // A null rewards object selects the SDK overload without rewards.
        if(rewards == null)
        {
            SwrveSDK.iapPlay(productId, price, currency, receipt, receiptSignature);
        }
        else
        {
            SwrveSDK.iapPlay(productId, price, currency, rewards, receipt, receiptSignature);
        }
    }

    /*************************************************
     *
     *     Generic Action methods
     *
     *************************************************/
    /**
     * logGenericAction
     * Tracks actions that can't be slotted into the existing 'action types'.
     * allows any ol'string to be added as an action
     * @param actionString
     */
    @Override
    public void logGenericAction(String actionString)
    {
        GenericStringAnalytics evt = new GenericStringAnalytics(actionString);
        Log("Logging GenericStringAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    @Override
    public void logGenericAction(String eventType, HashMap<String, Object> eventData)
    {
        // The map is serialized to a JSON string and travels as a single value.
        String messageData = new Gson().toJson(eventData);
        GenericStringAnalytics evt = new GenericStringAnalytics(eventType, messageData);
        Log("Logging GenericMessageAction: " + evt.toString());
        genericSendLogAction(evt);
    }

    private void genericSendLogAction(IAnalytics evt)
    {
        // Sends through the singleton, so the event-name limit is counted in one shared set.
        if(swrveManagerInstance != null)
        {
            swrveManagerInstance.LogAction(evt.getSwrveEvent(), evt.serialize());
        }
    }

    /**
     * The single value is stored under a key equal to the action name. For example, ("level", 3)
     * sends {"level": "3"}.
     */
    private void LogAction(String action, int value)
    {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(action, value);
        LogAction(action, payload);
    }

    private void LogAction(String action, String value)
    {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put(action, value);
        LogAction(action, payload);
    }

    private void LogAction(String action)
    {
        LogAction(action, (HashMap<String, Object>)null);
    }

    private void LogAction(String action, HashMap<String, Object> payload)
    {
        // Validate the input
        if(action.isEmpty())
        {
            // Empty names are dropped without any event. A null name throws NullPointerException.
            return;
        }

        // Locale.US keeps the case fold the same on every device locale. "SWRVE.x" is rejected
        // just like "swrve.x".
        if(action.toLowerCase(Locale.US).startsWith("swrve."))
        {
            RaiseAlert(String.format("Event name {0} can not be used because 'swrve' is a reserved prefix.", action));
            return;
        }

        // Names already seen always pass. Once 1000 distinct names are recorded, each new name is
        // rejected. A name is recorded only after an event is sent, so events dropped before the
        // SDK exists use no slot.
        if(!EventsSet.contains(action) && EventsSet.size() >= SWRVE_MAX_EVENT_NAMES)
        {
            RaiseAlert(String.format("There is a limit of {0} unique event names that can be sent to Swrve. Not tracking {1}", SWRVE_MAX_EVENT_NAMES, action));
            return;
        }

        // Fire the event once the SDK is available
        if (SwrveSDK.getInstance() != null)
        {
            // Flatten out the event
            if (payload != null)
            {
                // The SDK event takes string values, so nested maps and non-string values are
                // flattened first.
                HashMap<String, String> flatPayload = new HashMap<>();
                FlattenPayload(flatPayload, payload, null);

                SwrveSDK.event(action, flatPayload);
            }
            else
            {
                SwrveSDK.event(action);
            }

            // Remember the event name for the unique name limit
            EventsSet.add(action);
        }
    }


    /**
     * Recurses only into values that are HashMap instances. Every other value is stored via
     * toString(), so a null value throws NullPointerException. When keys repeat, the later entry
     * overwrites the earlier one.
     */
    private void FlattenPayload(HashMap<String, String> flatPayload, HashMap<String, Object> hashToFlatten, String prefix)
    {
        // Check for null
        if (hashToFlatten == null || flatPayload == null)
        {
            return;
        }

        // Flatten the passed in data including child objects
        for (Map.Entry<String, Object> item : hashToFlatten.entrySet())
        {
            // Check if we've exceed the max keys
            String key = item.getKey();
            // The size is checked before each entry is added, so with a limit of 500 the map can
            // end up with at most 500 entries.
            if (flatPayload.size() >= SWRVE_MAX_PAYLOAD)
            {
                RaiseAlert(String.format("Can not have more than {0} keys in an event payload. Ignoring rest.", SWRVE_MAX_PAYLOAD));
                return;
            }

            // Check if we need to flatten the child object
            if(item.getValue() instanceof HashMap)
            {
                if(prefix != null)
                {
                    key = prefix + "|" + key;
                }

                FlattenPayload(flatPayload, (HashMap<String, Object>) item.getValue(), key);
            }
            else
            {
                flatPayload.put(prefix != null ? prefix + "|" + key : key, item.getValue().toString());
            }
        }
    }

    private void RaiseAlert(String message)
    {
    }
}
