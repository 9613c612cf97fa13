package com.evtetec.id.android;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A guest's token. The service sends lifetimes in seconds ("ttl", "refresh_ttl",
 * "high_trust_expires_in"); the SDK turns them into times ("created", "expires",
 * "refresh_expires", "high_trust", ISO 8601) when it stores the token.
 */
public class DIDToken {

    private static final String TAG = DIDToken.class.getSimpleName();

    private final JSONObject token;

    public DIDToken(JSONObject token) {
        this.token = token == null ? new JSONObject() : token;
    }

    public JSONObject getTokenJSON() {
        return token;
    }

    public String getSWID() {
        return DIDUtils.getString(token, "swid");
    }

    public String getAccessToken() {
        return DIDUtils.getString(token, "access_token");
    }

    public String getRefreshToken() {
        return DIDUtils.getString(token, "refresh_token");
    }

    public long getInitialGrantTime() {
        return token.optLong("initial_grant_in_chain_time", 0);
    }

    private long getTime(String key) {
        return DIDUtils.toUnixTime(DIDUtils.getString(token, key));
    }

    public long getExpires() {
        return getTime("expires");
    }

    public long getRefreshTokenExpiration() {
        return getTime("refresh_expires");
    }

    public boolean hasHighTrust() {
        return DIDUtils.hasKey(token, "high_trust");
    }

    public long getHighTrust() {
        return getTime("high_trust");
    }

    /**
     * Low trust once the high-trust time has passed.
     */
    public boolean getLowTrust() {
        return System.currentTimeMillis() >= getHighTrust();
    }

    public long secondsUntilTokenExpiration() {
        return secondsUntil(getExpires());
    }

    public long getSecondsUntilRefreshTokenExpiration() {
        return secondsUntil(getRefreshTokenExpiration());
    }

    public long secondsUntilLowTrust() {
        return secondsUntil(getHighTrust());
    }

    /**
     * Whole seconds rounded up, so that a task scheduled after them runs once the time has come.
     */
    private static long secondsUntil(long time) {
        return -Math.floorDiv(System.currentTimeMillis() - time, 1000L);
    }

    public void setCreated(long milliseconds) {
        put("created", DIDUtils.toISO8601Time(milliseconds));
    }

    /**
     * @param created the time the token was received; "ttl" seconds later it expires.
     */
    public void setExpires(long created) {
        put("expires", DIDUtils.toISO8601Time(created + token.optLong("ttl", 0) * 1000));
    }

    public void setRefreshExpires(long created) {
        put("refresh_expires", DIDUtils.toISO8601Time(created + token.optLong("refresh_ttl", 0) * 1000));
    }

    public void setHighTrust(long created) {
        put("high_trust", DIDUtils.toISO8601Time(created + token.optLong("high_trust_expires_in", 0) * 1000));
    }

    private void put(String key, String value) {
        try {
            token.put(key, value);
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }
    }
}
