/*
 * Holds a guest profile's identity keys (etag and swid), its address and phone maps, and a set of
 * string fields, each wrapped in a property object that carries a value, an editable status and a
 * hasChanged flag. The constructor requires both keys; the etag can later be replaced, while only
 * the constructor assigns swid here. Every field setter runs the same three steps in order: refuse
 * a read-only field, refuse empty input, then store the value and mark it changed only if it
 * differs. Two helpers read a field's editable and required settings from a JSON object keyed by
 * field id. Nothing in this class assigns the property fields or the maps, so each must be set
 * before its accessor is called, or the getter dereferences null.
 */
package com.evtetec.id.android;

import android.text.TextUtils;

import com.evtetec.id.android.log.DIDInstrumented;

import java.security.InvalidParameterException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Base field data
 */
public class DIDGuestProfileBase
{
    private static String TAG = DIDGuestProfileBase.class.getSimpleName();

    //Available 'names' in name collections
    protected static String PROPOSED_DISPLAYNAME = "proposedDisplayName";
    protected static String DISPLAYNAME = "displayName";
    protected static String NAME_FIRST = "firstName";
    protected static String NAME_LAST = "lastName";
    protected static String NAME_USER = "username";
    protected static String NAME_PREFIX = "prefix";
    protected static String NAME_PRONOUNCE = "pronunciationName";
    protected static String NAME_MIDDLE = "middleName";
    protected static String NAME_SUFFIX = "suffix";

    //Field ids
    protected static String LANGUAGE = "languagePreference";
    protected static String REGION = "region";
    protected static String EMAIL = "email";
    protected static String GENDER = "gender";
    protected static String ADDRESSES = "addresses";
    protected static String PHONES = "phones";

    //Fields
    protected static String REQUIRED = "required";
    /**
     * EDITABLE is read by getIsEditable as a string, while REQUIRED is read by getIsRequired as a
     * boolean, so the two members of one field's JSON entry are expected to have different types.
     */
    protected static String EDITABLE = "editable";
    protected static String DEFAULT = "DEFAULT";

    protected static String AGEBAND = "ageBand";

    //Error strings
    protected static String ERROR_INVALID_PARAMETER = "Parameter must be non-null, non-blank";
    /**
     * Setters pair this message with IllegalAccessException, while bad input pairs
     * ERROR_INVALID_PARAMETER with InvalidParameterException, letting callers tell a locked field
     * from a bad value.
     */
    protected static String ERROR_FIELD_READONLY = "Field is read-only.";

    /**
     * getAddresses returns this same map object, so changes a caller makes through it change the
     * profile's map.
     */
    public HashMap<String, DIDGuestAddress> addresses;
    public HashMap<String, DIDGuestPhone> phones;

    /**
     * Kept non-blank as judged by DIDUtils.isNullOrEmpty, both here at construction and in
     * setEtag.
     */
    protected String etag;
    protected String swid;

    //Standard fields
    public DIDGuestProfileStringProperty ageBand;
    /**
     * Each setter below reads isEditable on its property and writes value and hasChanged on it
     * directly, so these objects carry the profile's edit state.
     */
    public DIDGuestProfileStringProperty gender;
    public DIDGuestProfileStringProperty middleName;
    public DIDGuestProfileStringProperty prefix;
    public DIDGuestProfileStringProperty suffix;
    public DIDGuestProfileStringProperty language;
    public DIDGuestProfileStringProperty pronunciation;
    public DIDGuestProfileStringProperty displayName;
    public DIDGuestProfileStringProperty proposedDisplayName;
    public DIDGuestProfileStringProperty firstName;
    public DIDGuestProfileStringProperty lastName;

    /**
     * The etag is checked before swid, so when both are invalid the etag check is the one that
     * throws; either failure leaves no object for the caller.
     */
    @DIDInstrumented
    public DIDGuestProfileBase(String etag, String swid) {
        if(DIDUtils.isNullOrEmpty(etag)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }
        this.etag = etag;

        if(DIDUtils.isNullOrEmpty(swid)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }
        this.swid = swid;
    }

    @DIDInstrumented
    public HashMap<String, DIDGuestAddress> getAddresses() {
        return this.addresses;
    }

    @DIDInstrumented
    public HashMap<String, DIDGuestPhone> getPhones() {
        return this.phones;
    }

    @DIDInstrumented
    public String getEtag() {
        return this.etag;
    }

    /**
     * On invalid input the exception is thrown before assignment, so the previous etag stays in
     * place.
     */
    @DIDInstrumented
    public void setEtag(String etag) {
        if(DIDUtils.isNullOrEmpty(etag)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }
        
        this.etag = etag;
    }

    @DIDInstrumented
    public String getSwid() {
        return this.swid;
    }

    /**
     * Returns the stored value with no check, so it is null when the property holds no value.
     */
    @DIDInstrumented
    public String getAgeBand() {
        return this.ageBand.value;
    }

    /**
     * A read-only field throws even for empty input, because editability is tested first.
     * TextUtils.isEmpty rejects null and "", but a string of spaces passes. If the value is "a",
     * setAgeBand("a") leaves hasChanged untouched, and setAgeBand("b") stores "b" and sets it
     * true; setting "a" again later does not clear the flag.
     */
    @DIDInstrumented
    public void setAgeBand(String age) throws Exception {
        if(!this.ageBand.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(age)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.ageBand.value, age)) {
            this.ageBand.value = age;
            this.ageBand.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getGender() {
        return this.gender.value;
    }

    /**
     * Same order as setAgeBand: the editable check, then the empty check, then store and flag only
     * when the new value differs.
     */
    @DIDInstrumented
    public void setGender(String gender) throws Exception {
        if(!this.gender.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(gender)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.gender.value, gender)) {
            this.gender.value = gender;
            this.gender.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getMiddleName() {
        return this.middleName.value;
    }

    /**
     * Reassigning the current middle name is a no-op that keeps any earlier hasChanged value.
     */
    @DIDInstrumented
    public void setMiddleName(String middleName) throws Exception {
        if(!this.middleName.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(middleName)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.middleName.value, middleName)) {
            this.middleName.value = middleName;
            this.middleName.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getPrefix() {
        return this.prefix.value;
    }

    /**
     * Passing null or "" throws InvalidParameterException only once the field is known to be
     * editable.
     */
    @DIDInstrumented
    public void setPrefix(String prefix) throws Exception {
        if(!this.prefix.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(prefix)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.prefix.value, prefix)) {
            this.prefix.value = prefix;
            this.prefix.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getSuffix() {
        return this.suffix.value;
    }

    /**
     * The flag is only ever set to true here, never cleared, so it records that some different
     * value was assigned at least once.
     */
    @DIDInstrumented
    public void setSuffix(String suffix) throws Exception {
        if(!this.suffix.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(suffix)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.suffix.value, suffix)) {
            this.suffix.value = suffix;
            this.suffix.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getLanguage() {
        return this.language.value;
    }

    /**
     * The language value is stored without any format check; any non-empty string is accepted.
     */
    @DIDInstrumented
    public void setLanguage(String language) throws Exception {
        if(!this.language.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(language)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.language.value, language)) {
            this.language.value = language;
            this.language.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getPronunciation() {
        return this.pronunciation.value;
    }

    /**
     * The pronunciation property is updated under the same rules as the other name fields.
     */
    @DIDInstrumented
    public void setPronunciation(String pronounce) throws Exception {
        if(!this.pronunciation.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(pronounce)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.pronunciation.value, pronounce)) {
            this.pronunciation.value = pronounce;
            this.pronunciation.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getDisplayName() {
        return this.displayName.value;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a property whose value is null always counts
     * as changed by a non-empty input.
     */
    @DIDInstrumented
    public void setDisplayName(String displayName) throws Exception {
        if(!this.displayName.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(displayName)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.displayName.value, displayName)) {
            this.displayName.value = displayName;
            this.displayName.hasChanged = true;
        }
    }

    @DIDInstrumented
    public String getProposedDisplayName() {
        return this.proposedDisplayName.value;
    }

    /**
     * Editable status comes from the property object itself, not from JSON, so a locked proposed
     * display name throws IllegalAccessException.
     */
    @DIDInstrumented
    public void setProposedDisplayName(String proposedDisplayName) throws Exception {
        if(!this.proposedDisplayName.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(proposedDisplayName)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.proposedDisplayName.value, proposedDisplayName)) {
            this.proposedDisplayName.value = proposedDisplayName;
            this.proposedDisplayName.hasChanged = true;
        }

    }

    @DIDInstrumented
    public String getFirstName() {
        return this.firstName.value;
    }

    /**
     * The empty check is on the argument only; a first name that is already empty is replaced by
     * any non-empty input.
     */
    @DIDInstrumented
    public void setFirstName(String firstName) throws Exception {
        if(!this.firstName.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(firstName)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.firstName.value, firstName)) {
            this.firstName.value = firstName;
            this.firstName.hasChanged = true;
        }

    }

    @DIDInstrumented
    public String getLastName() {
        return this.lastName.value;
    }

    /**
     * Follows the same three-step order as the other setters; an exception at any step leaves
     * value and hasChanged unchanged.
     */
    @DIDInstrumented
    public void setLastName(String lastName) throws Exception {
        if(!this.lastName.isEditable()) {
            throw new IllegalAccessException(ERROR_FIELD_READONLY);
        }

        if(TextUtils.isEmpty(lastName)) {
            throw new InvalidParameterException(ERROR_INVALID_PARAMETER);
        }

        if(!TextUtils.equals(this.lastName.value, lastName)) {
            this.lastName.value = lastName;
            this.lastName.hasChanged = true;
        }

    }

    //************************************************************************
    //OTHER EMBEDDED STUFF
    //************************************************************************
    protected String getIsEditable(JSONObject input, String member) throws Exception {
        // JSONObject.length counts top-level keys, so an object with no keys is rejected along
        // with null.
        if(input == null || input.length() <= 0) {
            throw new InvalidParameterException("Invalid Parameter 'input'");
        }

        // optJSONObject yields null both when the member key is absent and when its value is not a
        // JSON object, and both cases report "NO".
        JSONObject act = input.optJSONObject(member);
        if(act == null) {
            return "NO";
        } else {
            // getString throws JSONException when the member's entry has no editable key.
            return act.getString(EDITABLE);
        }
    }

    protected boolean getIsRequired(JSONObject input, String member) throws Exception {
        // Same input rule as getIsEditable: null or a key-less object throws before any lookup.
        if(input == null || input.length() <= 0) {
            throw new InvalidParameterException("Invalid Parameter 'input'");
        }

        JSONObject act = input.optJSONObject(member);
        // A field with no object entry is treated as not required.
        if(act == null) {
            return false;
        } else {
            // org.json getBoolean accepts a boolean or the strings "true" and "false" in any case,
            // and throws JSONException for anything else or a missing key.
            return act.getBoolean(REQUIRED);
        }
    }
}
