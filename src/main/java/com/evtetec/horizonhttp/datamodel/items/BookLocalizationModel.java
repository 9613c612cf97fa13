/*
 * Gson model of one locale edition of a book, holding the locale name, the media string and the
 * author list. The page count and reading level are kept as strings, exactly as sent, with no
 * number parsing. Missing keys leave each field null.
 */
package com.evtetec.horizonhttp.datamodel.items;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One language edition of a book: its file (media) and details.
 */
public class BookLocalizationModel extends BaseModel {
    @SerializedName("locale_name")
    private String localeName;
    @SerializedName("media")
    private String media;
    @SerializedName("authors")
    private ArrayList<String> authors;
    /**
     * A String, so a non-numeric value from the JSON is kept as sent rather than failing to parse.
     */
    @SerializedName("page_count")
    private String pageCount;
    @SerializedName("reading_level")
    private String readingLevel;

    public String getLocaleName() {
        return localeName;
    }

    public String getMedia() {
        return media;
    }

    public ArrayList<String> getAuthors() {
        return authors;
    }

    public String getPageCount() {
        return pageCount;
    }

    public String getReadingLevel() {
        return readingLevel;
    }
}
