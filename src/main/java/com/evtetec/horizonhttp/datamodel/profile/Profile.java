/*
 * Holds one profile record that Gson maps from snake_case JSON keys onto camelCase fields through
 * @SerializedName, with a getter and setter for nearly every field. The no-argument constructor
 * lets the field initializers run. So keys missing from the JSON leave strings null, numbers and
 * flags at zero or false, and the content, favorites and time collections empty rather than null.
 * Getters return the stored list and map objects themselves, so a caller that edits them edits the
 * profile. ProfileDetailRequest reads this object field by field to build its request body.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseDataModel;
import com.evtetec.horizonhttp.datamodel.items.CharacterItemModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Profile extends BaseDataModel {
    @SerializedName("background_image")
    private String backgroundImage = null;

    @SerializedName("lookup_swid")
    private String lookupSwid = null;

    public boolean hasPasscode() {
        return hasPasscode;
    }

    public void setHasPasscode(boolean hasPasscode) {
        this.hasPasscode = hasPasscode;
    }

    @SerializedName("has_passcode")
    private boolean hasPasscode;

    @SerializedName("completed_onboarding")
    private boolean completedOnboarding;

    public boolean getCompletedOnboarding() { return this.completedOnboarding; }
    public void setCompletedOnboarding(boolean completedOnboarding) { this.completedOnboarding = completedOnboarding; }

    @SerializedName("connected_disid")
    private boolean connectedDisid;

    private String gender = null;

    @SerializedName("lookup_parent_swid")
    private String lookupParentSwid = null;

    /**
     * Primitive int, so a missing csg_id decodes as 0, which cannot be told apart from a real
     * zero.
     */
    @SerializedName("csg_id")
    private int csgId;
    /**
     * Matched by exact string: ProfileDetailRequest turns the presence of "movies", "books",
     * "shows" and "music" into its four boolean flags.
     */
    @SerializedName("allowed_content")
    private ArrayList<String> allowedContent = new ArrayList<>();
    /**
     * Keyed by strings, each value a two-level float array. ProfileDetailRequest takes row 0 of
     * the "mon" and "sat" entries as its weekday and weekend hours, so those keys must be present
     * with at least one row before that constructor runs.
     */
    @SerializedName("allowed_times")
    private Map<String, float[][]> allowedTimes = new HashMap<>();

    @SerializedName("birthday")
    private String birthday = null;

    @SerializedName("role")
    private String role = null;

    @SerializedName("parent_swid")
    private String parentSwid = null;

    @SerializedName("favorites")
    private ArrayList<String> favorites = new ArrayList<>();

    @SerializedName("swid")
    private String swid = null;

    /**
     * Also primitive, so an absent rating_level reads as 0. Restrictions keeps the same key as a
     * String.
     */
    @SerializedName("rating_level")
    private int ratingLevel;

    @SerializedName("display_name")
    private String displayName = null;

    @SerializedName("created_on")
    private String createdOn = null;

    /**
     * Public, unlike the other fields, so it can be assigned directly as well as through
     * setAvatar. ProfileDetailRequest reads its id, so it must be non-null there.
     */
    @SerializedName("avatar")
    public Avatar avatar = null;

    @SerializedName("passcode")
    private String passcode = null;

    /**
     * Has no initializer, so it stays null unless character_data is present or setCharacterData is
     * called.
     */
    @SerializedName("character_data")
    private CharacterItemModel characterData;

    public Profile() {}

    public String getBackgroundImage() {
        return backgroundImage;
    }
    public void setBackgroundImage(String backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    public String getLookupSwid() {
        return lookupSwid;
    }
    public void setLookupSwid(String lookupSwid) {
        this.lookupSwid = lookupSwid;
    }

    public boolean getConnectedDisid() {
        return this.connectedDisid;
    }
    public void setConnectedDisid(boolean connectedDisid) {
        this.connectedDisid = connectedDisid;
    }

    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getLookupParentSwid() {
        return lookupParentSwid;
    }
    public void setLookupParentSwid(String lookupParentSwid) {
        this.lookupParentSwid = lookupParentSwid;
    }

    public int getCsgId() {
        return csgId;
    }
    public void setCsgId(int csgId) {
        this.csgId = csgId;
    }

    public ArrayList<String> getAllowedContent() {
        return allowedContent;
    }
    public void setAllowedContent(ArrayList<String> allowedContent) {
        this.allowedContent = allowedContent;
    }

    public Map<String, float[][]> getAllowedTimes() {
        return allowedTimes;
    }
    public void setAllowedTimes(Map<String, float[][]> allowedTimes) {
        this.allowedTimes = allowedTimes;
    }

    public String getBirthday() {
        return birthday;
    }
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) { this.role = role; }

    public String getParentSwid() {
        return parentSwid;
    }

    public void setParentSwid(String parentSwid) { this.parentSwid = parentSwid; }

    public ArrayList<String> getFavorites() {
        return favorites;
    }
    public void setFavorites(ArrayList<String> favorites) {
        this.favorites = favorites;
    }

    public String getSwid() {
        return swid;
    }
    public void setSwid(String swid) {
        this.swid = swid;
    }

    public int getRatingLevel() {
        return ratingLevel;
    }

    public void setRatingLevel(int ratingLevel) {
        this.ratingLevel = ratingLevel;
    }

    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCreatedOn() {
        return createdOn;
    }
    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    public Avatar getAvatar() {
        return avatar;
    }
    public void setAvatar(Avatar avatar) { this.avatar = avatar; }

    public String getPasscode() {
        return passcode;
    }
    public void setPasscode(String password) { this.passcode = password; }

    public CharacterItemModel getCharacterData() { return characterData; }
    public void setCharacterData(CharacterItemModel characterData) { this.characterData = characterData; }

    /**
     * Calls equals on role, so role must be set before this is called. The match is exact and
     * case-sensitive, so "Owner" gives false.
     */
    public boolean isOwner() {
        return role.equals("owner");
    }
}
