/*
 * Holds a profile's viewing restrictions, decoded by Gson from snake_case keys: a rating level
 * kept as a string, weekday and weekend hour lists, and content filters.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Restrictions extends BaseModel {
    @SerializedName("rating_level")
    private String ratingLevel = null;
    /**
     * Hours are boxed Float lists that start empty, so an absent key leaves an empty list rather
     * than null. Profile keeps its allowed times as float arrays instead.
     */
    @SerializedName("weekday_hours")
    private ArrayList<Float> weekdayHours = new ArrayList<>();
    /**
     * Starts null, unlike the hour lists, so callers must check it before use.
     */
    @SerializedName("content_filters")
    private ContentFilters contentFilters = null;
    @SerializedName("weekend_hours")
    private ArrayList<Float> weekendHours = new ArrayList<>();

    public String getRatingLevel() {
        return ratingLevel;
    }
    public void setRatingLevel(String ratingLevel) {
        this.ratingLevel = ratingLevel;
    }

    public ArrayList<Float> getWeekdayHours() {
        return weekdayHours;
    }
    public void setWeekdayHours(ArrayList<Float> weekdayHours) {
        this.weekdayHours = weekdayHours;
    }

    public ContentFilters getContentFilters() {
        return contentFilters;
    }
    public void setContentFilters(ContentFilters contentFilters) {
        this.contentFilters = contentFilters;
    }

    public ArrayList<Float> getWeekendHours() {
        return weekendHours;
    }
    public void setWeekendHours(ArrayList<Float> weekendHours) {
        this.weekendHours = weekendHours;
    }

}
