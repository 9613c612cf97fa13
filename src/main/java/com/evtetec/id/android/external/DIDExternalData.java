/*
 * Holds the identity and profile data returned by an external login provider and turns it into the
 * JSON input for a login request. A concrete subclass implements parseSocialData and fills the
 * fields through the protected setters. Every profile field goes through setProfileData into one
 * JSONObject, and the matching getters read it back through getProfileData. getLoginInput then
 * combines namespace, type, id and token with the email stored in that profile, so setEmail must
 * run before it for the email to be included.
 */
package com.evtetec.id.android.external;

import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.processor.DIDInternalElement;

import org.json.JSONException;
import org.json.JSONObject;

@DIDInternalElement
public abstract class DIDExternalData {

    private static final String TAG = DIDExternalData.class.getSimpleName();

    /**
     * Namespace of the external provider
     */
    public static final String NAMESPACE_KEY = "namespace";

    /**
     * External type identifier
     */
    public static final String EXTERNAL_TYPE_KEY = "externalType";

    /**
     * The user's unique identifier obtained from the external provider
     */
    public static final String EXTERNAL_ID_KEY = "externalId";

    /**
     * The external token obtained from the external provider
     */
    public static final String EXTERNAL_TOKEN_KEY = "externalToken";

    /**
     * Key for optional configurations
     */
    public static final String OPTIONAL_CONFIGS_KEY = "optionalConfigs";

    /**
     * Key for the user profile
     */
    public static final String USER_PROFILE_KEY = "userProfile";

    /**
     * Email of the user associated with the external account
     */
    public static final String EMAIL_KEY = "email";

    /**
     * Display name of the user associated with the external account
     */
    public static final String EXTERNAL_DISPLAY_NAME = "externalDisplayName";

    /**
     * Account name associated with the user
     */
    public static final String ACCOUNT_NAME_KEY = "accountName";

    /**
     * These stay null until set; externalType and namespace have only protected setters, so only
     * subclasses or code in this package can assign them.
     */
    private String externalId;
    private String externalType;
    private String namespace;
    private String externalToken;
    /**
     * Single store for all profile fields, keyed by the constants above or by literal names such
     * as firstName.
     */
    private JSONObject profile;

    @DIDInternalElement
    public DIDExternalData() {
        // Starting empty lets getProfileData call isNull safely before any value is set.
        profile = new JSONObject();
    }

    /**
     * The parameter is a plain Object, so the expected input type is defined only by each
     * subclass.
     */
    @DIDInternalElement
    public abstract void parseSocialData(Object socialData);

    protected void setNamespace(String value) {
        namespace = value;
    }

    protected void setExternalType(String value) {
        externalType = value;
    }

    @DIDInternalElement
    public void setExternalId(String value) {
        externalId = value;
    }

    @DIDInternalElement
    public void setExternalToken(String value) {
        externalToken = value;
    }

    protected void setProfileData(String key, String value) {
        // Recreates the store if setProfileJSON was given null, so later writes still have
        // somewhere to go.
        if (profile == null) {
            profile = new JSONObject();
        }
        // Null keys and values are skipped, so passing null never removes a value that is already
        // stored.
        if (key == null || value == null) {
            return;
        }

        try {
            profile.put(key, value);
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }
    }

    protected void setAccountName(String value) {
        setProfileData(ACCOUNT_NAME_KEY, value);
    }

    protected void setEmail(String value) {
        setProfileData(EMAIL_KEY, value);
    }

    protected void setDateOfBirth(String value) {
        setProfileData("dateOfBirth", value);
    }

    protected void setPrefix(String value) {
        setProfileData("prefix", value);
    }

    protected void setFirstName(String value) {
        setProfileData("firstName", value);
    }

    protected void setMiddleName(String value) {
        setProfileData("middleName", value);
    }

    protected void setLastName(String value) {
        setProfileData("lastName", value);
    }

    protected void setSuffix(String value) {
        setProfileData("suffix", value);
    }

    protected void setDisplayName(String value) {
        setProfileData("displayName", value);
    }

    protected void setGender(String value) {
        setProfileData("gender", value);
    }

    protected void setLanguagePreference(String value) {
        setProfileData("languagePreference", value);
    }

    protected void setProfileJSON(JSONObject jsonObject) {
        // Replaces the whole store and drops earlier values; the caller's object is kept by
        // reference, so its later changes show through.
        profile = jsonObject;
    }

    protected void setProfileString(String jsonString) {
        // A null string leaves the profile untouched. A malformed string is logged and resets the
        // profile to an empty object, which loses earlier values.
        if (jsonString != null) {
            try {
                setProfileJSON(new JSONObject(jsonString));
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
                setProfileJSON(new JSONObject());
            }
        }
    }

    @DIDInternalElement
    public String getNamespace() {
        return namespace;
    }

    public String getExternalType() {
        return externalType;
    }

    @DIDInternalElement
    public String getExternalId() {
        return externalId;
    }

    @DIDInternalElement
    public String getExternalToken() {
        return externalToken;
    }

    private String getProfileData(String key) {
        // isNull is true both for an absent key and for an explicit JSON null, so both cases
        // return null; a failed read is logged and also returns null.
        if (!profile.isNull(key)) {
            try {
                return profile.getString(key);
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }

        return null;
    }

    protected String getAccountName() {
        return getProfileData(ACCOUNT_NAME_KEY);
    }

    @DIDInternalElement
    public String getEmail() {
        return getProfileData(EMAIL_KEY);
    }

    protected String getDateOfBirth() {
        return getProfileData("dateOfBirth");
    }

    protected String getPrefix() {
        return getProfileData("prefix");
    }

    protected String getFirstName() {
        return getProfileData("firstName");
    }

    protected String getMiddleName() {
        return getProfileData("middleName");
    }

    protected String getLastName() {
        return getProfileData("lastName");
    }

    protected String getSuffix() {
        return getProfileData("suffix");
    }

    @DIDInternalElement
    public String getDisplayName() {
        return getProfileData("displayName");
    }

    protected String getGender() {
        return getProfileData("gender");
    }

    protected String getLanguagePreference() {
        return getProfileData("languagePreference");
    }

    @DIDInternalElement
    public JSONObject getProfileJSON() {
        return profile;
    }

    protected String getProfileString() {
        if (profile != null) {
            return profile.toString();
        }

        return null;
    }

    @DIDInternalElement
    public JSONObject getLoginInput() {
        JSONObject jo = new JSONObject();
        try {
            // Namespace, id and token are always passed to put, and org.json leaves a key out when
            // its value is null; type and email are checked before they are written.
            jo.put(NAMESPACE_KEY, getNamespace());
            String externalType = getExternalType();
            if (externalType != null) {
                jo.put(EXTERNAL_TYPE_KEY, externalType);
            }
            jo.put(EXTERNAL_ID_KEY, getExternalId());
            jo.put(EXTERNAL_TOKEN_KEY, getExternalToken());
            String email = getEmail();
            if (email != null) {
                jo.put(EMAIL_KEY, email);
            }
            return jo;
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }
        return null;
    }
}
