package com.evtetec.horizonhttp.datamodel;

import com.google.gson.annotations.SerializedName;

/**
 * The key that opens a book's protected file.
 */
public class DrmResponse extends BaseModel {
    @SerializedName("key")
    private String key;

    public String getKey() {
        return key;
    }
}
