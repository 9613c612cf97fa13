/*
 * Describes one programme-guide entry, deserialized from snake-case JSON keys through
 * @SerializedName. The entry keeps several separate forms of its timing: a numeric date, the hour
 * and minute as separate ints, a combined numeric datetime, and already-localized date and time
 * strings. The class never derives one form from another, so each getter returns only what the
 * source sent. Setters let callers overwrite any field, and no check keeps the timing fields
 * consistent with each other.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * Represents an individual entry in an epg list
 */
public class EpgItemModel extends BaseModel {
    @SerializedName(value = "property_code")
    private String propertyCode;

    /**
     * Maps the date key. It is independent of dateTime, which maps the separate datetime key.
     */
    @SerializedName(value = "date")
    private long date;

    /**
     * Holds the hour, with timeMin holding the minute. Neither is range-checked, and both default
     * to 0 when absent.
     */
    @SerializedName(value = "time_hrs")
    private int timeHrs;

    @SerializedName(value = "time_min")
    private int timeMin;

    @SerializedName(value = "title")
    private String title;

    @SerializedName(value = "episode_title")
    private String episodeTitle;

    /**
     * Is a string that the source has already formatted, returned as is without parsing.
     */
    @SerializedName(value = "localized_time")
    private String localizedTime;

    @SerializedName(value = "localized_date")
    private String localizedDate;

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "image")
    private String image;

    @SerializedName(value = "content_path")
    private String contentPath;

    /**
     * Is a long that defaults to 0 when the datetime key is missing, so a 0 here may mean the key
     * was absent.
     */
    @SerializedName(value = "datetime")
    private long dateTime;

    public String getLocalizedTime() {
        return localizedTime;
    }

    public void setLocalizedTime(String s) {
        this.localizedTime = s;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String s) {
        this.description = s;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String i) {
        this.image = i;
    }

    public int getTimeHrs() {
        return timeHrs;
    }

    public void setTimeHrs(int t) {
        this.timeHrs = t;
    }

    public String getLocalizedDate() {
        return localizedDate;
    }

    public void setLocalizedDate(String d) {
        this.localizedDate = d;
    }

    public String getPropertyCode() {
        return propertyCode;
    }

    public void setPropertyCode(String p) {
        this.propertyCode = p;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long d) {
        this.date = d;
    }

    public int getTimeMin() {
        return timeMin;
    }

    public void setTimeMin(int t) {
        this.timeMin = t;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String s) {
        this.episodeTitle = s;
    }

    public String getContentPath() {
        return contentPath;
    }

    public void setContentPath(String c) {
        this.contentPath = c;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long d) {
        this.dateTime = d;
    }
}
