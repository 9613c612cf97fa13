/*
 * Token reply model filled by Gson. @SerializedName maps the server's keys, several of them
 * snake_case, onto these fields, and each getter and setter pair reads or overwrites one field
 * after parsing.
 */
package com.evtetec.horizonhttp.datamodel;

import com.evtetec.horizonhttp.BaseResponseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BaseTokenModel extends BaseResponseModel {
    @SerializedName("apiToken")
    private String apiToken = null;
    @SerializedName("apiTtl")
    private long apiTtl;
    @SerializedName("sessionToken")
    private String sessionToken = null;
    @SerializedName("csg_session_id")
    private String csgSessionId = null;
    @SerializedName("subscription_status")
    private String subscriptionStatus;
    @SerializedName("version_disabled_after")
    private String versionDisabledAfter = null;
    @SerializedName("errors")
    private ArrayList<String> errors = null;

    public String getApiToken() {
        return apiToken;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public long getApiTtl() {
        return apiTtl;
    }

    public void setApiTtl(long apiTtl) {
        this.apiTtl = apiTtl;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public String getCsgSessionId() {
        return csgSessionId;
    }

    public void setCsgSessionId(String csgSessionId) {
        this.csgSessionId = csgSessionId;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getVersionDisabledAfter() {
        return versionDisabledAfter;
    }

    public void setVersionDisabledAfter(String versionDisabledAfter) {
        this.versionDisabledAfter = versionDisabledAfter;
    }

    public ArrayList<String> getNonIntrusiveErrors() {
        return errors;
    }

    public void setNonIntrusiveErrors(ArrayList<String> errors) {
        this.errors = errors;
    }
}
