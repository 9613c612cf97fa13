package com.evtetec.horizonhttp.datamodel.analytics;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * When an event happened (epoch milliseconds) and where the player was (seconds).
 */
public class PlayerTime extends BaseModel {
    @SerializedName("playhead")
    private long playHead;
    @SerializedName("ts")
    private long timestamp;

    public void setPlayHead(long playHead) {
        this.playHead = playHead;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
