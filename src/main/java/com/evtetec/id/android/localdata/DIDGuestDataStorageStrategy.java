package com.evtetec.id.android.localdata;

import android.content.Context;

import org.json.JSONObject;

/**
 * Where the SDK keeps the guest and its other local data.
 */
public interface DIDGuestDataStorageStrategy {
    void setData(Context context, DIDLocalData data);

    DIDLocalData getData(DIDLocalData data);

    void clearData(DIDLocalData data);

    void clearSessionData();

    JSONObject getGuestData();

    void setGuestData(String guest);

    void clearDataAndLogout();

    void removeAccountCache();
}
