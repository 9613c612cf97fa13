/*
 * Keeps the signed-in user's and device's identity, rating limits and linking flags in one
 * process-wide object, which survives restarts as JSON in private SharedPreferences. getInstance
 * builds it once, either empty or by parsing the stored JSON with Gson, and attaches the Context
 * that store and clear need later. Setters change only memory, so store must be called to write
 * the whole object back. clear wipes the preferences file and drops the cached instance, so the
 * next getInstance starts empty.
 */
package sdk.contentdirect.common.models;

import android.content.Context;
import android.content.SharedPreferences;

import cd.sdk.interfaces.IUserDeviceAuthInfo;

import com.cd.sdk.lib.models.exceptions.ContentDirectException;
import com.google.gson.Gson;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

public class UserDeviceAuthInfo implements IUserDeviceAuthInfo {

    private static UserDeviceAuthInfo instance;

    private static String LOG_TAG = "UserDeviceAuthInfo";

    private String _deviceNickname;
    private String _deviceId;
    private String _deviceAuthenticationKey;
    private String _userKey;
    private String _serialNumber;
    private String _userName;
    private String _maxMPAA;
    private String _maxVCHIP;
    private String mFirstName;
    private String mLastName;
    private Integer _subscriberId;
    private Integer _subscriberType;
    /**
     * Gson runs the private no-arg constructor before it fills fields, so stored JSON without this
     * field still yields 0.
     */
    private Integer mAuthenticationType = 0;
    private String mEmail;
    private boolean _joinUVDomainWasSuccessful;
    private Boolean _isUltraVioletLinked;

    /**
     * Transient, so Gson neither writes it in store nor reads it back. getInstance sets it again
     * in both of its load branches.
     */
    private transient Context context;

    private List<Integer> mGuidanceRatingCategories;

    private UserDeviceAuthInfo() {
    }

    /**
     * Only the first call, or the first call after clear, reads the preferences; later calls
     * return the cached object and ignore the given context. An absent or empty saved string gives
     * a fresh object with every field unset. Any failure, such as malformed JSON, is wrapped in a
     * ContentDirectException that carries the original exception.
     */
    public static synchronized UserDeviceAuthInfo getInstance(Context context) throws ContentDirectException {
        if (instance == null) {
            try {
                SharedPreferences settings = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
                String serializedUserSettings = settings.getString("userDeviceInfo", null);
                if (serializedUserSettings == null || serializedUserSettings.isEmpty()) {
                    instance = new UserDeviceAuthInfo();
                    SdkLog.getLogger().log(Level.FINE, "Creating new user info");
                    instance.context = context;
                } else {
                    Gson gson = new Gson();
                    instance = gson.fromJson(serializedUserSettings, UserDeviceAuthInfo.class);
                    SdkLog.getLogger().log(Level.FINE, "User info read successfully");
                    instance.context = context;
                }
            } catch (Exception e) {
                ContentDirectException cde = new ContentDirectException();
                cde.setMessage("Error occurred loading the user device auth info.");
                cde.setOriginalException(e);
                throw cde;
            }
        }
        return instance;
    }

    @Override
    public void store() {
        try {
            Gson gson = new Gson();
            // Serializes every non-transient instance field, so a new field is persisted
            // automatically and must be a type Gson can handle.
            String serializedUserSettings = gson.toJson(this);

            SharedPreferences settings = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("userDeviceInfo", serializedUserSettings);
            // The version is written next to the data on every store; getInstance does not read
            // it.
            editor.putInt("userDeviceInfoVersion", 16330);
            // commit writes synchronously and its boolean result is ignored. Exceptions in this
            // method are logged, not thrown.
            editor.commit();
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Failed to store the user's device authentication information: " + e.toString());
        }

    }

    @Override
    public void clear() {
        try {
            SdkLog.getLogger().log(Level.FINE, "Clearing the users authentication information...");
            SharedPreferences settings = context.getSharedPreferences("__CD_USERSETTINGS__", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Removes every key in this preferences file, the version included, not just the user
            // data.
            editor.clear();
            editor.commit();
            // With the cache dropped, the next getInstance finds no saved string and builds an
            // empty object. Callers still holding this object keep its old values.
            instance = null;
        } catch (Exception e) {
            SdkLog.getLogger().log(Level.SEVERE, "Failed to Clear the user's device authentication information: " + e.toString());
        }
    }

    @Override
    public String getUserKey() {
        return _userKey;
    }

    @Override
    public void setUserKey(String value) {
        _userKey = value;
    }

    @Override
    public String getDeviceNickname() {
        return _deviceNickname;
    }

    @Override
    public void setDeviceNickname(String value) {
        _deviceNickname = value;
    }

    @Override
    public String getAuthenticationKey() {
        return _deviceAuthenticationKey;
    }

    @Override
    public void setAuthenticationKey(String value) {
        _deviceAuthenticationKey = value;
    }

    /**
     * True only for a non-null, non-empty key; isDeviceRegistered, by contrast, accepts an empty
     * key.
     */
    public boolean isUserAuthenticated() {
        return getAuthenticationKey() != null && !getAuthenticationKey().isEmpty();
    }

    @Override
    public String getDeviceId() {
        return _deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        _deviceId = deviceId;
    }

    @Override
    public String getSerialNumber() {
        return _serialNumber;
    }

    @Override
    public void setSerialNumber(String serialNumber) {
        _serialNumber = serialNumber;
    }

    @Override
    public Integer getSubscriberId() {
        return _subscriberId;
    }

    @Override
    public void setSubscriberId(Integer subscriberId) {
        _subscriberId = subscriberId;
    }

    public Integer getSubscriberType() {
        return _subscriberType;
    }

    public void setSubscriberType(Integer subscriberType) {
        _subscriberType = subscriberType;
    }

    @Override
    public String getUserName() {
        return _userName;
    }

    @Override
    public void setUserName(String userName) {
        _userName = userName;
    }

    @Override
    public Boolean getJoinUVDomainWasSuccessful() {
        return _joinUVDomainWasSuccessful;
    }

    @Override
    public void setJoinUVDomainWasSuccessful(Boolean joinUVDomainWasSuccessful) {
        // The Boolean argument is unboxed into a primitive field, so null must not be passed. For
        // the same reason the getter never returns null, unlike isUltraVioletLinked.
        this._joinUVDomainWasSuccessful = joinUVDomainWasSuccessful;
    }

    @Override
    public Boolean isUltraVioletLinked() {
        return _isUltraVioletLinked;
    }

    @Override
    public void setIsUltraVioletLinked(Boolean isUltraVioletLinked) {
        this._isUltraVioletLinked = isUltraVioletLinked;
    }

    @Override
    public String getMaxMPAA() {
        return _maxMPAA;
    }

    @Override
    public void setMaxMPAA(String maxMPAA) {
        _maxMPAA = maxMPAA;
    }

    @Override
    public String getMaxVCHIP() {
        return _maxVCHIP;
    }

    @Override
    public void setMaxVCHIP(String maxVCHIP) {
        _maxVCHIP = maxVCHIP;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this object and
     * are saved by the next store.
     */
    @Override
    public List<Integer> getGuidanceRatingCategories() {
        return mGuidanceRatingCategories;
    }

    @Override
    public void setGuidanceRatingCategories(List<Integer> guidanceRatingCategories) {
        mGuidanceRatingCategories = guidanceRatingCategories;
    }

    @Override
    public String getFirstName() {
        return mFirstName;
    }

    @Override
    public void setFirstName(String value) {
        mFirstName = value;
    }

    @Override
    public String getLastName() {
        return mLastName;
    }

    @Override
    public void setLastName(String value) {
        mLastName = value;
    }

    public Integer getAuthenticationType() {
        return mAuthenticationType;
    }

    public void setAuthenticationType(Integer authType) {
        mAuthenticationType = authType;
    }

    @Override
    public String getEmail() {
        return mEmail;
    }

    @Override
    public void setDisplayRatingCategoryOverride(int displayCategoryId) {
        // Inserts at the front and shifts the rest, so [3, 5] with 7 becomes [7, 3, 5]. The list
        // must already be set and mutable, and repeated calls stack more entries in front rather
        // than replacing the first.
        getGuidanceRatingCategories().add(0, displayCategoryId);
    }

    @Override
    public void setEmail(String value) {
        mEmail = value;
    }

    /**
     * Needs only non-null device id and authentication key, so an empty key still counts as
     * registered here.
     */
    public boolean isDeviceRegistered() {
        return getDeviceId() != null && getAuthenticationKey() != null;
    }
}
