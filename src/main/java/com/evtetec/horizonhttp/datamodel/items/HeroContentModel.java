package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * What a hero tile leads to: a content page, or a live channel.
 */
public class HeroContentModel extends BaseModel {
    @SerializedName("content_path")
    private String contentPath;
    @SerializedName("channel_id")
    private String channelId;

    public String getContentPath() {
        return contentPath;
    }

    public String getChannelId() {
        return channelId;
    }
}
