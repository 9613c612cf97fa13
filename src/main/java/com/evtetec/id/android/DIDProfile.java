/*
 * Read-only view over a guest profile JSON object; each getter looks up one fixed key through
 * DIDUtils.getString, and every value, the date of birth included, comes back as a String.
 */
package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * A guest's profile; each getter returns null when the field is absent.
 */
public class DIDProfile {

    /**
     * Held as given, not copied, so later changes to the passed object show through these getters.
     */
    private final JSONObject profile;

    public DIDProfile(JSONObject profile) {
        this.profile = profile;
    }

    public String getAgeBand() {
        return DIDUtils.getString(profile, "ageBand");
    }

    public String getDateOfBirth() {
        return DIDUtils.getString(profile, "dateOfBirth");
    }

    public String getUsername() {
        return DIDUtils.getString(profile, "username");
    }

    public String getFirstName() {
        return DIDUtils.getString(profile, "firstName");
    }

    public String getLastName() {
        return DIDUtils.getString(profile, "lastName");
    }

    public String getEmail() {
        return DIDUtils.getString(profile, "email");
    }

    public String getGender() {
        return DIDUtils.getString(profile, "gender");
    }
}
