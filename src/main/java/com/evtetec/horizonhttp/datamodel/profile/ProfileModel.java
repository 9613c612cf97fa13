/*
 * Represents one profile as returned by the profiles and updateProfile GraphQL operations. Both
 * request exactly the fields in RESPONSE_FIELDS, which this class's field names match. Passcode is
 * not requested, so it holds a value only after setPasscode. The rating getter normalizes codes in
 * place, and the flag methods look up and rebuild the onboarding array.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileModel extends BaseModel {
    @SuppressWarnings("WeakerAccess") // Access from ProfilesRequestModel and ProfileResponseModel (constraint)
    static final String RESPONSE_FIELDS = "id, " +
            "displayName, " +
            "isOwner, " +
            "gender, " +
            "hasPasscode, " +
            "allowedRatingLevel, " +
            "avatarId, " +
            "onboardingFlags, " +
            "birthday";


    public static final String SIGNPOST_CAST = "signpost_cast";
    public static final String WELCOME_PROFILE = "welcome_profile";

    private String id;
    private String displayName;
    private boolean isOwner;
    private String gender;
    private boolean hasPasscode;
    private String allowedRatingLevel = "2"; // Default to age 12+ if the value is missing from the endpoint
    private String passcode;
    private String avatarId;
    private String[] onboardingFlags;
    private String birthday;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getBirthday() {
        return birthday;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public String getGender() {
        return gender;
    }

    public boolean hasPasscode() {
        return hasPasscode;
    }

    /**
     * Normalizes and writes back, so later reads see the converted value. Null becomes "2", "g" or
     * "u" becomes "0", "pg" becomes "1" and "12" becomes "2". Anything else, such as "3", or "PG"
     * since matching is case-sensitive, is returned unchanged.
     */
    public String getRatingLevel() {

        if (this.allowedRatingLevel == null)
            this.allowedRatingLevel = "2";
        else if ("g".equals(this.allowedRatingLevel) || "u".equals(this.allowedRatingLevel))
            this.allowedRatingLevel = "0";
        else if ("pg".equals(this.allowedRatingLevel))
            this.allowedRatingLevel = "1";
        else if ("12".equals(this.allowedRatingLevel))
            this.allowedRatingLevel = "2";

        return allowedRatingLevel;
    }

    public String getPasscode() {
        return passcode;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String[] getOnboardingFlags() {
        return onboardingFlags;
    }

    /**
     * onboardingFlags must be non-null. The lookup is an exact, case-sensitive match.
     */
    public boolean getOnboardingCompletedFlag(String flag) {
        return Arrays.asList(onboardingFlags).contains(flag);
    }

    public void setRatingLevel(String ratingLevel) {
        allowedRatingLevel = ratingLevel;
    }

    public void setPasscode(String passcode) {
        this.passcode = passcode;
    }

    /**
     * Rebuilds the array instead of editing it in place. Adding a flag already present, or
     * removing one that is absent, leaves the array untouched. Removal drops only the first copy
     * of the flag.
     */
    public void setOnboardingFlag(String flag, boolean value) {
        List<String> list = new ArrayList<>(Arrays.asList(onboardingFlags));

        boolean containsFlag = list.contains(flag);

        if(value) {
            if (!containsFlag) {
                // The new array is one longer than the list, so toArray fills the leading slots
                // and nulls the spare one, which the next line fills. For example, ["a","b"] plus
                // "c" gives ["a","b","c"].
                onboardingFlags = new String[onboardingFlags.length + 1];
                list.toArray(onboardingFlags);
                onboardingFlags[onboardingFlags.length - 1] = flag;
            }
        }
        else {
            if (containsFlag) {
                list.remove(flag);

                onboardingFlags = new String[list.size()];
                list.toArray(onboardingFlags);
            }
        }
    }
}
