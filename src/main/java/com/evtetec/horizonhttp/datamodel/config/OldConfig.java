package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.BaseResponseModel;
import com.evtetec.horizonhttp.ParserHelper;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * The REST config sections fetched together: images (key to URL) and the localized messages (key
 * to message).
 */
public class OldConfig extends BaseResponseModel {
    @SerializedName("images")
    private HashMap<String, String> images;
    @SerializedName("localized_messages")
    private HashMap<String, LocalizedMessage> localizedMessages;

    public static OldConfig fromJson(String json) {
        return ParserHelper.getGson().fromJson(json, OldConfig.class);
    }

    public HashMap<String, String> getImages() {
        return images;
    }

    public HashMap<String, LocalizedMessage> getLocalizedMessages() {
        return localizedMessages;
    }
}
