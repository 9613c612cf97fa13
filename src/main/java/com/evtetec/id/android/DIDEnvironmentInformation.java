package com.evtetec.id.android;

import org.json.JSONObject;

/**
 * One entry of the environment table: its name and the base URLs of the sign-in page and the
 * guest service.
 */
public class DIDEnvironmentInformation {

    private final JSONObject environment;

    public DIDEnvironmentInformation(JSONObject environment) {
        this.environment = environment == null ? new JSONObject() : environment;
    }

    public String getName() {
        return DIDUtils.getString(environment, "name");
    }

    public String getLightBoxBaseURL() {
        return DIDUtils.getString(environment.optJSONObject("lightBoxConfig"), "baseURL");
    }

    public String getGuestControllerBaseURL() {
        return DIDUtils.getString(environment.optJSONObject("guestControllerConfig"), "baseURL");
    }
}
