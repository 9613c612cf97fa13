/*
 * Wraps an Android SharedPreferences and a SecurePreferences behind typed getters and setters for
 * session, account, subscription, configuration, device and download settings. The key constants
 * name the stored entries. Most setters go through setSharedPref, which picks the editor call from
 * the runtime type of the value, and each getter reads the plain store with its own default. Email
 * and first and last name go to SecurePreferences instead, and updatePII moves names held in the
 * plain store across into it. Two onboarding getters write as they read, and getCurrentVersion
 * rewrites an integer-stored version as a dotted string.
 */
package com.evtetec.disneylife.managers;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.evtetec.disneylife.framework.SecurePreferences;

public class HorizonPreferences {

    public static final String SHARED_PREF_SESSION_ID = "session_id";
    public static final String SHARED_PREF_CONFIG = "config_v2";
    public static final String SHARED_PREF_DEVICE_ID = "device_id";
    public static final String SHARED_PREF_API_TOKEN = "api_token";
    public static final String SHARED_PREF_API_TOKEN_EXPIRATION_TIME = "api_token_expiration_time";
    public static final String SHARED_PREF_AVAILABLE_PRODUCT = "available_product";

    public static final String SHARED_PREF_SESSION_TOKEN = "session_token";
    public static final String SHARED_PREF_GUEST_ID = "guest_id";
    public static final String SHARED_PREF_ACCOUNT_TYPE = "account_type";

    public static final String SHARED_PREF_CSG_SESSION_ID = "csg_session_id";
    public static final String SHARED_PREF_CSG_SUBSCRIBER_ID = "csg_subscriber_id";
    public static final String SHARED_PREF_CSG_VIEWING_PLAN_ID = "csg_viewing_plan_id";
    public static final String SHARED_PREF_CSG_PRICING_PLAN_TYPE = "csg_pricing_plan_type";
    public static final String SHARED_PREF_CSG_PRICING_PLAN_ID = "csg_pricing_plan_id";
    public static final String SHARED_PREF_CSG_SUBSCRIPTION_START = "csg_subscription_start";
    public static final String SHARED_PREF_CONFIG_REGION = "config_region";

    public static final String SHARED_PREF_LIVE_TV_CHANNELS = "live_tv_channels";

    public static final String SHARED_PREF_OLD_CONFIG = "old_config";

    public static final String SHARED_PREF_FIRST_NAME = "first_name";
    public static final String SHARED_PREF_LAST_NAME = "last_name";
    public static final String SHARED_PREF_EMAIL = "email";

    public static final String SHARED_PREF_MEMBER_ID = "member_id";
    public static final String SHARED_PREF_MEMBER_SINCE = "member_since";

    public static final String SHARED_PREF_SUBSCRIPTION_STATUS = "subscription_status";

    public static final String SHARED_PREF_HAS_ONBOARDED_APPS = "onboarded_apps";
    public static final String SHARED_PREF_HAS_ONBOARDED_PUSH_NOT = "onboarded_push_not";

    public static final String SHARED_PREF_IS_REGISTERED_DEVICE = "is_device_registered";

    public static final String SHARED_PREF_IS_SIGNED_OUT = "is_signed_out";

    public static final String SHARED_PREF_IS_AMAZON_IAP_IN_PROGRESS = "is_amazon_iap_in_progress";

    public static final String SHARED_PREF_IS_AMAZON_CSG_SUBMIT_ORDER_IN_PROGRESS = "is_amazon_csg_submit_order_in_progress";

    public static final String SHARED_PREF_WIFI_ONLY = "wifi";

    public static final String SHARED_PREF_LIMIT_DOWNLOADS = "limit_downloads";
    public static final String SHARED_PREF_DOWNLOAD_LIMIT = "download_limit";

    public static final String SHARED_PREF_MOBILEDATA_PROMPT = "mobiledata_prompt";

    public static final String SHARED_PREF_DEVICE_TOKEN = "deviceToken";

    public static final String SHARED_PREF_CURRENT_VERSION = "current_version";
    public static final String SHARED_PREF_PUSH_NOTIFICATION = "push";

    //Play Ready Store File Deleted
    public static final String SHARED_PREF_CSG_PLAY_READY_STORE_FILE_DELETED = "csg_play_ready_store_file_deleted";

    //swid
    public static final String SHARED_PREF_SWID = "swid";
    public static final String SHARED_PREF_ACCOUNT_SWID = "account_swid";

    public static final String SHARED_PREF_DOWNLOAD_QUALITY_BETTER = "download_quality_better";

    /**
     * Format template filled with a reporting index, so index 3 gives the key
     * download_reporting_3; the number of such entries is kept separately under
     * download_reporting_count.
     */
    public static final String SHARED_PREF_DOWNLOAD_REPORTING = "download_reporting_%d";
    public static final String SHARED_PREF_DOWNLOAD_REPORTING_COUNT = "download_reporting_count";

    public static final String SHARED_PREF_REGION = "region";

    public static final String SHARED_PREF_TTL = "ttl";

    public static final String SHARED_PREF_UPDATED_IV = "updated_iv";
    public static final String SHARED_PREF_INITIALIZATION_VECTOR = "init_vector";

    private SharedPreferences _sharedPreferences;
    private SecurePreferences _securePreferences;

    public HorizonPreferences(SharedPreferences sharedPreferences, SecurePreferences securePreferences) {
        this._sharedPreferences = sharedPreferences;
        this._securePreferences = securePreferences;
    }

    /**
     * Chooses the put call from the runtime type of the value: String, Boolean, Integer, Float or
     * Long. The stored type must match the getter used later, so a value read with getLong, such
     * as ttl, has to arrive as a long and not an int, or the read throws ClassCastException. Null
     * is written with putString, which SharedPreferences treats as removing the key, so the getter
     * then falls back to its default. Any other type, such as a Double, matches no branch, and
     * nothing is stored.
     */
    public <T> void setSharedPref(String name, T value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();

        if (value instanceof String) {
            editor.putString(name, (String)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean)value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer)value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float)value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long)value);
        } else if (value == null) {
            editor.putString(name, null);
        }
        // apply updates memory at once and saves to disk in the background, so this returns before
        // the value is on disk.
        editor.apply();
    }

    /**
     * Uses the same type dispatch as setSharedPref but ends with commit, which blocks until the
     * write reaches disk; in this class only setIsDeviceRegistered calls it.
     */
    public <T> void setSharedPrefImmediate(String name, T value) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();

        if (value instanceof String) {
            editor.putString(name, (String)value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean)value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer)value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float)value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long)value);
        } else if (value == null) {
            editor.putString(name, null);
        }
        editor.commit();
    }

    public void deletePreferenceKey(String key) {
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        // Removes the key whatever type it holds, so its getter afterwards returns its default.
        editor.remove(key);
        editor.apply();
    }

    public String getDeviceId() {
        // Returns an empty string, not null, when no device id is stored.
        return _sharedPreferences.getString(SHARED_PREF_DEVICE_ID, "");
    }

    public void setDeviceId(String deviceId) {
        this.setSharedPref(SHARED_PREF_DEVICE_ID, deviceId);
    }

    public boolean getIsDeviceRegistered() {
        return _sharedPreferences.getBoolean(SHARED_PREF_IS_REGISTERED_DEVICE, false);
    }

    public void setIsDeviceRegistered(boolean isRegistered) {
        // Written with a synchronous commit, so the flag is on disk before this returns.
        this.setSharedPrefImmediate(SHARED_PREF_IS_REGISTERED_DEVICE, isRegistered);
    }

    @NonNull
    public String getApiToken() {
        return _sharedPreferences.getString(SHARED_PREF_API_TOKEN, "");
    }

    public void setApiToken(String apiToken) {
        this.setSharedPref(SHARED_PREF_API_TOKEN, apiToken);

    }

    public long getApiTokenExpirationTime() {
        // Returns 0 when no expiration time is stored. The setter passes a long, which boxes to
        // Long and so matches this getLong.
        return _sharedPreferences.getLong(SHARED_PREF_API_TOKEN_EXPIRATION_TIME, 0);
    }

    public void setApiTokenExpirationTime(long expirationTime) {
        this.setSharedPref(SHARED_PREF_API_TOKEN_EXPIRATION_TIME, expirationTime);
    }

    public String getSessionToken() {
        return _sharedPreferences.getString(SHARED_PREF_SESSION_TOKEN, null);
    }

    public void setSessionToken(String sessionToken) {
        this.setSharedPref(SHARED_PREF_SESSION_TOKEN, sessionToken);
    }

    public String getGuestId() {
        return _sharedPreferences.getString(SHARED_PREF_GUEST_ID, null);
    }

    public void setGuestId(String guestId) {
        this.setSharedPref(SHARED_PREF_GUEST_ID, guestId);
    }

    public long getTtl() {
        // Returns -1 when ttl was never set or has been removed.
        return _sharedPreferences.getLong(SHARED_PREF_TTL, -1L);
    }

    public void setTtl(long ttl) {
        this.setSharedPref(SHARED_PREF_TTL, ttl);
    }

    public String getCsgSessionId() {
        return _sharedPreferences.getString(SHARED_PREF_CSG_SESSION_ID, null);
    }

    public void setCsgSessionId(String csgSessionId) {
        this.setSharedPref(SHARED_PREF_CSG_SESSION_ID, csgSessionId);
    }

    public String getCsgSubscriberId() {
        return _sharedPreferences.getString(SHARED_PREF_CSG_SUBSCRIBER_ID, null);
    }

    public void setCsgSubscriberId(String csgSubscriberId) {
        this.setSharedPref(SHARED_PREF_CSG_SUBSCRIBER_ID, csgSubscriberId);
    }

    public String getCsgViewingPlanId() {
        return _sharedPreferences.getString(SHARED_PREF_CSG_VIEWING_PLAN_ID, null);
    }

    public void setCsgViewingPlanId(String csgViewingPlanId) {
        this.setSharedPref(SHARED_PREF_CSG_VIEWING_PLAN_ID, csgViewingPlanId);
    }

    public String getCsgPricingPlanId() {
        // Unlike the other CSG getters, which default to null, this one returns "not-set" when
        // nothing is stored, including after setCsgPricingPlanId(null) removes the key.
        return _sharedPreferences.getString(SHARED_PREF_CSG_PRICING_PLAN_ID, "not-set");
    }

    public void setCsgPricingPlanId(String csgPricingPlanId) {
        this.setSharedPref(SHARED_PREF_CSG_PRICING_PLAN_ID, csgPricingPlanId);
    }

    public String getCsgPricingPlanType() {
        return _sharedPreferences.getString(SHARED_PREF_CSG_PRICING_PLAN_TYPE, null);
    }

    public void setCsgPricingPlanType(String csgPricingPlanType) {
        this.setSharedPref(SHARED_PREF_CSG_PRICING_PLAN_TYPE, csgPricingPlanType);
    }

    public String getCsgSubscriptionStart() {
        return _sharedPreferences.getString(SHARED_PREF_CSG_SUBSCRIPTION_START, null);
    }

    public void setCsgSubscriptionStart(String csgSubscriptionStart) {
        this.setSharedPref(SHARED_PREF_CSG_SUBSCRIPTION_START, csgSubscriptionStart);
    }

    public String getSubscriptionStatus() {
        // Returns "unknown" when no status has been saved.
        return _sharedPreferences.getString(SHARED_PREF_SUBSCRIPTION_STATUS, "unknown");
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.setSharedPref(SHARED_PREF_SUBSCRIPTION_STATUS, subscriptionStatus);
    }

    public String getAccountType() {
        // Returns "guest" when no account type has been saved.
        return _sharedPreferences.getString(SHARED_PREF_ACCOUNT_TYPE, "guest");
    }

    public void setAccountType(String accountType) {
        this.setSharedPref(SHARED_PREF_ACCOUNT_TYPE, accountType);
    }

    public String getConfig() {
        return _sharedPreferences.getString(SHARED_PREF_CONFIG, null);
    }

    public void setConfig(String config) {
        this.setSharedPref(SHARED_PREF_CONFIG, config);
    }

    public String getOldConfig() {
        return _sharedPreferences.getString(SHARED_PREF_OLD_CONFIG, null);
    }

    public void setOldConfig(String oldConfig) {
        this.setSharedPref(SHARED_PREF_OLD_CONFIG, oldConfig);
    }

    public String getConfigUrlRegion() {
        return _sharedPreferences.getString(SHARED_PREF_CONFIG_REGION, null);
    }

    public void setConfigUrlRegion(String configRegion) {
        this.setSharedPref(SHARED_PREF_CONFIG_REGION, configRegion);
    }

    public String getChannels() {
        return _sharedPreferences.getString(SHARED_PREF_LIVE_TV_CHANNELS, null);
    }

    public void setChannels(String channels) {
        this.setSharedPref(SHARED_PREF_LIVE_TV_CHANNELS, channels);
    }

    public void setEmail(String email) {
        // Email and names are written to and read from SecurePreferences only, not the plain store
        // the other accessors use.
        _securePreferences.put(SHARED_PREF_EMAIL, email);
    }

    public String getEmail() {
        return _securePreferences.getString(SHARED_PREF_EMAIL);
    }

    public void setUserName(String firstName, String lastName) {
        _securePreferences.put(SHARED_PREF_FIRST_NAME, firstName);
        _securePreferences.put(SHARED_PREF_LAST_NAME, lastName);
    }

    public String getUserFirstName() {
        return  _securePreferences.getString(SHARED_PREF_FIRST_NAME);
    }

    public String getUserLastName() {
        return  _securePreferences.getString(SHARED_PREF_LAST_NAME);
    }

    public void setMemberInfo(String memberId, String memberSince) {
        this.setSharedPref(SHARED_PREF_MEMBER_ID, memberId);
        this.setSharedPref(SHARED_PREF_MEMBER_SINCE, memberSince);
    }

    public String getMemberSince() {
        return _sharedPreferences.getString(SHARED_PREF_MEMBER_SINCE, null);
    }

    /**
     * Defaults to "", while getMemberSince defaults to null.
     */
    public String getMemberId() {
        return _sharedPreferences.getString(SHARED_PREF_MEMBER_ID, "");
    }

    public boolean hasContinuedMobileDataDownloadPrompt() {
        return _sharedPreferences.getBoolean(SHARED_PREF_MOBILEDATA_PROMPT, false);
    }

    public boolean getWifiOnly() {
        // Returns true until a false value is stored.
        return _sharedPreferences.getBoolean(SHARED_PREF_WIFI_ONLY, true);
    }

    /**
     * Reads and marks in one call: the first call returns false and stores true, so later calls
     * return true. A caller that needs the answer more than once must keep the first result.
     */
    public boolean getHasOnboardedApps() {
        boolean hasOnboarded = _sharedPreferences.getBoolean(SHARED_PREF_HAS_ONBOARDED_APPS, false);
        if(!hasOnboarded){
            setSharedPref(SHARED_PREF_HAS_ONBOARDED_APPS, true);
        }
        return hasOnboarded;
    }

    /**
     * Same read-and-mark behaviour as getHasOnboardedApps, for the push key.
     */
    public boolean getHasOnboardedPushNotifications() {
        boolean hasOnboarded = _sharedPreferences.getBoolean(SHARED_PREF_HAS_ONBOARDED_PUSH_NOT, false);
        if(!hasOnboarded){
            setSharedPref(SHARED_PREF_HAS_ONBOARDED_PUSH_NOT, true);
        }
        return hasOnboarded;
    }

    public boolean isSignedIn() {
        // The stored flag is inverted and defaults to true, so with no is_signed_out entry this
        // returns false.
        return !_sharedPreferences.getBoolean(SHARED_PREF_IS_SIGNED_OUT, true);
    }

    public void setHasContinuedMobileDataDownloadPrompt(boolean receivedPrompt) {
        this.setSharedPref(SHARED_PREF_MOBILEDATA_PROMPT, receivedPrompt);
    }

    public String getDeviceToken() {
        return _sharedPreferences.getString(SHARED_PREF_DEVICE_TOKEN, null);
    }

    public void setDeviceToken(String deviceToken) {
        this.setSharedPref(SHARED_PREF_DEVICE_TOKEN, deviceToken);
    }

    /**
     * The version is normally stored as a String. If an earlier write stored it as an int,
     * getString throws ClassCastException and the catch converts the int to dotted form.
     */
    public String getCurrentVersion() {
        String currentVersion = null;
        try {
            // Returns "0.0.0" when no version is stored.
            currentVersion = _sharedPreferences.getString(SHARED_PREF_CURRENT_VERSION, "0.0.0");
        } catch (ClassCastException cce) {
            //the version is stored as an int; convert it to the dotted String form and store that instead.
            int intVersion = _sharedPreferences.getInt(SHARED_PREF_CURRENT_VERSION, 0); //cast to int to grab old value
            currentVersion = Integer.toString(intVersion);
            if(currentVersion != null){
                // Inserts a dot before the last digit and then one after the first digit: 290
                // becomes 29.0 and then 2.9.0, and 1234 becomes 123.4 and then 1.23.4.
                currentVersion = new StringBuilder(currentVersion).insert(currentVersion.length()-1, ".").insert(1, ".").toString(); // change "290" to "2.9.0"
                // Storing the String replaces the int under the same key, so later calls take the
                // normal getString path.
                setCurrentVersion(currentVersion);
            }
        }
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.setSharedPref(SHARED_PREF_CURRENT_VERSION, currentVersion);
    }

    public boolean getCsgPlayReadyStoreFileDeleted() {
        return _sharedPreferences.getBoolean(SHARED_PREF_CSG_PLAY_READY_STORE_FILE_DELETED, false);
    }

    /**
     * Takes no argument, so this setter can only turn the flag on; clearing it needs
     * deletePreferenceKey.
     */
    public void setCsgPlayReadyStoreFileDeleted() {
        this.setSharedPref(SHARED_PREF_CSG_PLAY_READY_STORE_FILE_DELETED, true);
    }

    public String getAvailableProduct() {
        return _sharedPreferences.getString(SHARED_PREF_AVAILABLE_PRODUCT, "disney_life");
    }

    public void setAvailableProduct(String availableProduct) {
        this.setSharedPref(SHARED_PREF_AVAILABLE_PRODUCT, availableProduct);
    }

    public String getRegion() {
        return _sharedPreferences.getString(SHARED_PREF_REGION, "");
    }

    public void setRegion(String region) {
        this.setSharedPref(SHARED_PREF_REGION, region);
    }

    public void setUpdatedIv(boolean usingNewIv) { this.setSharedPref(SHARED_PREF_UPDATED_IV, usingNewIv);
    }

    public boolean getUpdatedIv() {
        return _sharedPreferences.getBoolean(SHARED_PREF_UPDATED_IV, false);
    }

    /**
     * Copies first and last name from the plain store into SecurePreferences, then removes the
     * plain copies in one apply. Missing plain entries are passed on as empty strings, and a
     * second call sends exactly that.
     */
    public void updatePII() {
        String firstName = _sharedPreferences.getString(SHARED_PREF_FIRST_NAME, "");
        String lastName = _sharedPreferences.getString(SHARED_PREF_LAST_NAME, "");
        setUserName(firstName, lastName);
        SharedPreferences.Editor editor = _sharedPreferences.edit();
        editor.remove(SHARED_PREF_FIRST_NAME);
        editor.remove(SHARED_PREF_LAST_NAME);
        editor.apply();
    }

    /**
     * Reads false when never set; the matching setter stores the boolean it is given.
     */
    public boolean getAmazonIapInProgress() {
        return _sharedPreferences.getBoolean(SHARED_PREF_IS_AMAZON_IAP_IN_PROGRESS, false);
    }

    public void setAmazonIapInProgress(boolean value) {
        this.setSharedPref(SHARED_PREF_IS_AMAZON_IAP_IN_PROGRESS, value);
    }

    public boolean getAmazonCsgSubmitOrderInProgress() {
        return _sharedPreferences.getBoolean(SHARED_PREF_IS_AMAZON_CSG_SUBMIT_ORDER_IN_PROGRESS, false);
    }

    public void setAmazonCsgSubmitOrderInProgress(boolean value) {
        this.setSharedPref(SHARED_PREF_IS_AMAZON_CSG_SUBMIT_ORDER_IN_PROGRESS, value);
    }

    public boolean getDownloadQualityBetterPreference() {
        // Returns true when no choice has been stored.
        return _sharedPreferences.getBoolean(SHARED_PREF_DOWNLOAD_QUALITY_BETTER, true);
    }

    public void setDownloadQualityBetterPreference(boolean value) {
        this.setSharedPref(SHARED_PREF_DOWNLOAD_QUALITY_BETTER, value);
    }

    /**
     * The count and the indexed entries are written by separate setters, so callers must keep the
     * count in step with the entries.
     */
    public int getDownloadReportingCount() {
        return _sharedPreferences.getInt(SHARED_PREF_DOWNLOAD_REPORTING_COUNT, 0);
    }

    public String getDownloadReporting(int index) {
        // Returns null for an index that has no stored entry.
        return _sharedPreferences.getString(String.format(SHARED_PREF_DOWNLOAD_REPORTING, index), null);
    }

    public void setDownloadReportingCount(int count) {
        this.setSharedPref(SHARED_PREF_DOWNLOAD_REPORTING_COUNT, count);
    }

    public void setDownloadReporting(int index, String reporting) {
        // The index is formatted into the key template, so each index gets its own entry; writing
        // null removes that entry.
        this.setSharedPref(String.format(SHARED_PREF_DOWNLOAD_REPORTING, index), reporting);
    }
}
