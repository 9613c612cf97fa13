/*
 * Flattens a Profile into a request body whose snake_case keys come from @SerializedName. It
 * copies scalar fields and turns the profile's list and map data into booleans and single hour
 * arrays.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.google.gson.annotations.SerializedName;

public class ProfileDetailRequest {
    @SerializedName("swid")
    private String swid;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("avatar_id")
    private String avatarID;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("gender")
    private String gender;
    @SerializedName("movies")
    private boolean movies;
    @SerializedName("books")
    private boolean books;
    @SerializedName("shows")
    private boolean shows;
    @SerializedName("music")
    private boolean music;
    @SerializedName("weekday_hours")
    private float[] weekdayHours;
    @SerializedName("weekend_hours")
    private float[] weekendHours;
    @SerializedName("rating_level")
    private int ratingLevel;
    @SerializedName("passcode")
    private String passcode;
    @SerializedName("completed_onboarding")
    private boolean completedOnboard;

    /**
     * Reads everything from prof once, so later changes to the profile are not reflected. The
     * profile must have a non-null avatar and allowed times with "mon" and "sat" entries, or the
     * calls below throw.
     */
    public ProfileDetailRequest(Profile prof, String pass) {
        this.swid = prof.getSwid();
        this.displayName = prof.getDisplayName();

        this.avatarID = prof.getAvatar().getId();

        this.birthday = prof.getBirthday();
        this.gender = prof.getGender();

        // Each flag is true only if that exact string is listed. For allowed content ["movies",
        // "music"], movies and music become true and books and shows false.
        this.movies = prof.getAllowedContent().contains("movies");
        this.books = prof.getAllowedContent().contains("books");
        this.shows = prof.getAllowedContent().contains("shows");
        this.music = prof.getAllowedContent().contains("music");

        this.weekdayHours = prof.getAllowedTimes().get("mon")[0];
        this.weekendHours = prof.getAllowedTimes().get("sat")[0];

        this.ratingLevel = prof.getRatingLevel();
        this.passcode = prof.getPasscode();
        this.completedOnboard = prof.getCompletedOnboarding();
    }

    public void setAvatarID(String avatarID) {
        this.avatarID = avatarID;
    }
}
