/*
 * Flat model of the params sent on a heartbeat session start. The caller fills each public field,
 * and Gson writes it under the dotted key in its SerializedName, so the object holds keys such as
 * "media.id" instead of nested objects.
 */
package com.evtetec.horizonhttp.datamodel.analytics;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * The session params of a heartbeat session start, under the collector's dotted key names.
 */
public class HeartBeatDataModelParams extends BaseModel {
    @SerializedName("analytics.trackingServer")
    public String trackingServer;
    @SerializedName("analytics.reportSuite")
    public String reportingSuite;
    @SerializedName("analytics.enableSSL")
    public boolean enableSsl;
    @SerializedName("analytics.visitorId")
    public String visitorId;
    @SerializedName("visitor.marketingCloudOrgId")
    public String cloudId;
    @SerializedName("media.id")
    public String mediaId;
    @SerializedName("media.name")
    public String mediaName;
    /**
     * The boolean and double fields are always written, as false or 0.0 when unset. Under Gson's
     * default settings, null String fields are left out instead.
     */
    @SerializedName("media.length")
    public double mediaLength;
    @SerializedName("media.contentType")
    public String contentType;
    @SerializedName("media.playerName")
    public String playerName;
    @SerializedName("media.channel")
    public String mediaChannel;
    @SerializedName("media.show")
    public String mediaShow;
    @SerializedName("media.season")
    public String mediaSeason;
    @SerializedName("media.episode")
    public String mediaEpisode;
    @SerializedName("media.streamType")
    public String mediaStreamType;
    @SerializedName("media.streamFormat")
    public String mediaStreamFormat;
    @SerializedName("media.sdkVersion")
    public String mediaSdkVersion;
    @SerializedName("media.downloaded")
    public boolean mediaDownloaded;
}
