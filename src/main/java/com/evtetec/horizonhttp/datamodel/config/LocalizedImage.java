/*
 * Gson model of one image of a localized message, holding only its URL string, null when absent.
 */
package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class LocalizedImage extends BaseModel {
    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
