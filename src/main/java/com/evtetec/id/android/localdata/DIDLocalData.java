package com.evtetec.id.android.localdata;

import com.evtetec.id.android.DIDLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Named local values handed to and from a storage strategy; a JSON null value stands for "no
 * value" (and deletes the entry when stored).
 */
public class DIDLocalData {

    private final JSONObject data = new JSONObject();

    public JSONObject getData() {
        return data;
    }

    public void setData(String key, Object value) {
        try {
            data.put(key, value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            DIDLogger.logException(DIDLocalData.class.getSimpleName(), e);
        }
    }

    public static DIDLocalData getDataWithKeys(String... keys) {
        DIDLocalData localData = new DIDLocalData();
        for (String key : keys) {
            localData.setData(key, null);
        }
        return localData;
    }
}
