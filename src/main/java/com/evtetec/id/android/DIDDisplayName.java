package com.evtetec.id.android;

import android.support.annotation.VisibleForTesting;

import com.evtetec.id.android.constants.DIDDisplayNameConst;
import com.evtetec.id.android.log.DIDInstrumented;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for parsing the display name data of a guest.
 */
public class DIDDisplayName implements DIDDisplayNameConst {
    private final JSONObject guest;
    private final JSONObject displayName;

    private static final String TAG = DIDDisplayName.class.getSimpleName();

    private static final String RAW_KEY = "raw";
    private static final String RESULT_KEY = "result";
    private static final String DETAILS_KEY = "details";

    protected DIDDisplayName(JSONObject guest) {
        this.guest = guest;
        // Parsed once here, so every getter below reads this cached object. It is null when the
        // guest is null, has no displayName key, or holds a value that is not an object.
        displayName = getDisplayNameJSON();
    }

    /**
     * Returns true if the displayName Guest Attribute exists
     *
     * @return true if there is a display name associated to the guest
     *
     */
    @DIDInstrumented
    public boolean hasDisplayName() {
        // This checks only that the key is present. It can return true while the cached object is
        // null, for example when the value is JSON null.
        return guest != null && guest.has("displayName");
    }

    /**
     * Returns the displayName JSON object
     *
     * @return The JSON object, null if it does not exist
     *
     */
    @VisibleForTesting
    protected JSONObject getDisplayNameJSON() {

        JSONObject displayNameObj = null;

        if (guest != null && guest.has("displayName")) {
            try {
                displayNameObj = guest.getJSONObject("displayName");
            } catch (JSONException e) {
                // Thrown when the value is not a JSON object. It is logged at info level and the
                // result stays null.
                DIDLogger.i(TAG, "Display name could not be read", e);
            }
        }

        return displayNameObj;
    }

    /**
     * Returns true if the displayName feature is currently enabled
     *
     * @return true if enabled
     *
     */
    @DIDInstrumented
    public boolean displayNameEnabled() {
        return DIDUtils.getBoolean(displayName, "enabled");
    }

    /**
     * Returns the guest's displayNameCreated flag, falling back to the one in the displayName object.
     * Returns false if there is no guest.
     *
     * @return true if the guest has a display name on his/her account
     *
     */
    @DIDInstrumented
    public boolean displayNameCreated() {

        // This stays false when there is no guest, or when the flag cannot be read as a boolean.
        boolean result = false;

        if (guest != null) {
            try {

                // isNull is true both for a missing key and for a JSON null value. Either case
                // falls back to the flag inside the displayName object.
                if (!guest.isNull("displayNameCreated")) {
                    result = guest.getBoolean("displayNameCreated");
                } else {
                    result = DIDUtils.getBoolean(displayName, "displayNameCreated");
                }

            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }

        return result;
    }

    /**
     * Returns the display name's value
     *
     * @return the display name
     *
     */
    @DIDInstrumented
    public String getDisplayName() {
        return DIDUtils.getString(displayName, "displayName");
    }

    /**
     * Returns the proposed display name's value
     *
     * @return the proposed display name
     *
     */
    @DIDInstrumented
    public String getProposedDisplayName() {
        return DIDUtils.getString(displayName, "proposedDisplayName");
    }

    /**
     * Returns the display name's generation prefix's value
     *
     * @return the generation prefix as a string
     *
     */
    @DIDInstrumented
    public String getGenerationPrefix() {
        return DIDUtils.getString(displayName, "generationPrefix");
    }

    /**
     * Returns the current status of the proposed display name
     *
     * @return the proposed display name's status
     *
     */
    @DIDInstrumented
    public String getProposedStatus() {
        return DIDUtils.getString(displayName, "proposedStatus");
    }

    /**
     * Returns the display name's namespace
     *
     * @return the namespace
     *
     */
    @DIDInstrumented
    public String getNamespace() {
        return DIDUtils.getString(displayName, "namespace");
    }

    /**
     * Returns the date in which the display name's status was moderated, as unix time.
     *
     * @return The date of when the display name was moderated
     *
     */
    @DIDInstrumented
    public long getModeratedStatusDate() {
        return DIDUtils.toUnixTime(DIDUtils.getString(displayName, "moderatedStatusDate"));
    }

    /**
     * Returns the raw result details
     *
     * @return the raw result details, or null if they cannot be read
     *
     */
    protected JSONArray getRawResultDetails() {
        JSONArray details = null;

        try {
            if (displayName != null) {
                // If any link in raw.result.details is missing or of the wrong type, this throws.
                // The method then logs it and returns null.
                details = displayName.getJSONObject(RAW_KEY).getJSONObject(RESULT_KEY).getJSONArray(DETAILS_KEY);
            }
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }

        return details;
    }

}
