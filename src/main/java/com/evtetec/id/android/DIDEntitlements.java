package com.evtetec.id.android;

import org.json.JSONArray;

/**
 * The guest's entitlements as the service sends them.
 */
public class DIDEntitlements {

    private final JSONArray entitlements;

    public DIDEntitlements(JSONArray entitlements) {
        this.entitlements = entitlements == null ? new JSONArray() : entitlements;
    }

    public int size() {
        return entitlements.length();
    }
}
