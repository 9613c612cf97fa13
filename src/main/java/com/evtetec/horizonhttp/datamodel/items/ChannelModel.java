/*
 * Holds one channel entry that Gson fills from JSON. Each field is bound to its snake-case key
 * through @SerializedName, so renaming a Java field does not change the JSON key it reads. Apart
 * from fromJson, every method is a plain getter or setter, and none of them checks or converts
 * values. fromJson parses a whole response string with the Gson instance from ParserHelper, so any
 * settings on that instance, such as adapters, apply here too.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.BackgroundColorModel;
import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

public class ChannelModel extends BaseModel {

    private static final String TAG = ChannelModel.class.getCanonicalName();

    @SerializedName(value = "csg_external_reference_id")
    private String csgExternalReferenceId;

    @SerializedName(value = "channel_id")
    private String channelId;

    @SerializedName(value = "image")
    private String image;

    @SerializedName(value = "live_stream_url")
    private String liveStreamUrl;

    @SerializedName(value = "id")
    private String id;

    @SerializedName(value = "channel_name")
    private String channelName;

    /**
     * Maps the epg key. Its getter and setter are named getEpg and setEpg, not after the field's
     * mixed-case name.
     */
    @SerializedName(value = "epg")
    private String ePg;

    @SerializedName(value = "type")
    private String type;

    /**
     * Holds the background_color object, which Gson builds as a nested BackgroundColorModel.
     */
    @SerializedName(value = "background_color")
    private BackgroundColorModel backgroundColor;

    @SerializedName(value = "csg_product_id")
    private String csgProductId;

    public String getCsgExternalReferenceId() {
        return csgExternalReferenceId;
    }

    public void setCsgExternalReferenceId(String csgExternalReferenceId) {
        this.csgExternalReferenceId = csgExternalReferenceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLiveStreamUrl() {
        return liveStreamUrl;
    }

    public void setLiveStreamUrl(String liveStreamUrl) {
        this.liveStreamUrl = liveStreamUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getEpg() {
        return ePg;
    }

    public void setEpg(String ePg) {
        this.ePg = ePg;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public BackgroundColorModel getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(BackgroundColorModel backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getCsgProductId() {
        return csgProductId;
    }

    public void setCsgProductId(String csgProductId) {
        this.csgProductId = csgProductId;
    }

    /**
     * Parses the response as a single channel object, not as a list. With Gson, a malformed string
     * throws JsonSyntaxException, and keys that are missing leave their fields null.
     */
    public static ChannelModel fromJson(String response) {
        return ParserHelper.getGson().fromJson(response, ChannelModel.class);
    }
}
