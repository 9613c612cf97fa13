/*
 * Holds four on/off content filters, for movies, books, music and shows, mapped from JSON by Gson
 * with plain getters and setters.
 */
package com.evtetec.horizonhttp.datamodel.profile;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * ContentFilters model POJO
 */
@SuppressWarnings("unused")
public class ContentFilters extends BaseModel {

    private static final String TAG = ContentFilters.class.getSimpleName();

    /**
     * Primitive booleans, so any category missing from the JSON reads as false.
     */
    @SerializedName("movies")
    private boolean movies;

    @SerializedName("books")
    private boolean books;

    @SerializedName("music")
    private boolean music;

    @SerializedName("shows")
    private boolean shows;

    public boolean getMovies() {
        return movies;
    }

    public void setMovies(boolean movies) {
        this.movies = movies;
    }

    public boolean getBooks() {
        return books;
    }

    public void setBooks(boolean books) {
        this.books = books;
    }

    public boolean getMusic() {
        return music;
    }

    public void setMusic(boolean music) {
        this.music = music;
    }

    public boolean getShows() {
        return shows;
    }

    public void setShows(boolean shows) {
        this.shows = shows;
    }

}
