package com.evtetec.horizonhttp.datamodel.analytics;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * One media heartbeat event as the collector takes it: event type, player time, and on session
 * start the session params and custom metadata.
 */
public class HeartBeatDataModel extends BaseModel {
    @SerializedName("eventType")
    private String eventType;
    @SerializedName("playerTime")
    private PlayerTime playerTime;
    @SerializedName("params")
    private HeartBeatDataModelParams params;
    @SerializedName("customMetadata")
    private HashMap<String, String> customMetadata;

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public void setPlayerTime(PlayerTime playerTime) {
        this.playerTime = playerTime;
    }

    public void setParams(HeartBeatDataModelParams params) {
        this.params = params;
    }

    public void setCustomMetadata(HashMap<String, String> customMetadata) {
        this.customMetadata = customMetadata;
    }
}
