/*
 * Maps the content-type strings found in module data to enum constants. From those strings it also
 * derives keys for an icon, an icon flag and a caps title. Each key helper first resolves its
 * argument through fromString, so a null or unmatched string becomes Unknown and takes that
 * helper's default branch. toInt and fromInteger store and rebuild a constant by its ordinal.
 */
package com.evtetec.horizonhttp.datamodel;

import android.util.Log;

public enum ModuleContentType
{
    Unknown(""),
    Hero("hero"),
    Character("character"),
    Movie("movie"),
    Show("show"),
    Episode("episode"),
    Video("video"),
    Mixed("mixed"),
    List("list"),
    Book("book"),
    Album("album"),
    /**
     * The wire string differs from the constant name here: fromString("recordingobject") yields
     * Song, while fromString("Song") yields Unknown.
     */
    Song("recordingobject"),
    Discount("discount"),
    Collection("collection"),

    Game("game"),
    Multiplane("multiplane_template"),
    Epg("epg"),
    DisneyJunior("disneyjunior"),
    DisneyXD("disneyxd"),
    DisneyChannel("disneychannel");

    private static final String BOOK_ICON_KEY = "hrzn_icon_indicator_book";
    private static final String BOOK_ICON_FLAG_KEY = "hrzn_icon_indicator_book_flag";
    private static final String TV_ICON_KEY = "hrzn_icon_indicator_tv";
    private static final String TV_ICON_FLAG_KEY = "hrzn_icon_indicator_tv_flag";
    private static final String MUSIC_ICON_KEY = "hrzn_icon_indicator_music";
    private static final String MUSIC_ICON_FLAG_KEY = "hrzn_icon_indicator_music_flag";
    private static final String MOVIES_ICON_KEY = "hrzn_icon_indicator_movie";
    private static final String MOVIES_ICON_FLAG_KEY = "hrzn_icon_indicator_movie_flag";
    private static final String CHARACTER_ICON_KEY = "hrzn_icon_indicator_character";
    private static final String CHARACTER_ICON_FLAG_KEY = "hrzn_icon_indicator_character_flag";
    private static final String COLLECTION_ICON_FLAG_KEY = "hrzn_icon_indicator_collection_flag";
    private static final String DISCOUNT_ICON_FLAG_KEY = "hrzn_icon_indicator_discount_flag";

    private static final String MOVIES_TITLE_KEY = "movies_caps";
    private static final String TV_TITLE_KEY = "tv_shows_caps";
    private static final String CHARACTER_TITLE_KEY = "characters_caps";
    private static final String BOOK_TITLE_KEY = "books_caps";
    private static final String MUSIC_TITLE_KEY = "music_caps";

    private final String name;

    ModuleContentType(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /**
     * Scans every constant and compares the input to getName() exactly and case-sensitively, so
     * "Movie" does not match "movie". A null input never matches, and like any unmatched string it
     * is logged at debug level and mapped to Unknown instead of raising.
     */
    public static ModuleContentType fromString(String name)
    {
        for (ModuleContentType t : ModuleContentType.values())
        {
            if ((name != null) && name.equals(t.getName()))
            {
                return t;
            }
        }

        Log.d("ModuleContentType", "Unknown ModuleContentType - " + name);

        return Unknown;
    }

    /**
     * The ordinal follows declaration order, so inserting, removing or reordering constants
     * changes the number of existing values and misreads any stored numbers passed back to
     * fromInteger.
     */
    public int toInt()
    {
        return ordinal();
    }

    /**
     * Inverse of toInt; value must lie between 0 and the constant count minus one, otherwise the
     * array access throws ArrayIndexOutOfBoundsException.
     */
    public static ModuleContentType fromInteger(int value )
    {
        return ModuleContentType.values()[ value ];
    }


    public static String toFlagKey(String name)
    {
        String key;

        ModuleContentType moduleContentType = fromString(name);
        switch(moduleContentType)
        {
            case Book:
                key = BOOK_ICON_FLAG_KEY;
                break;
            case Show:
                key = TV_ICON_FLAG_KEY;
                break;
            case Album:
                key = MUSIC_ICON_FLAG_KEY;
                break;
            case Movie:
                key = MOVIES_ICON_FLAG_KEY;
                break;
            // Two types share one key: both "list" and "mixed" resolve to the collection flag key.
            case List:
            case Mixed:
                key = COLLECTION_ICON_FLAG_KEY;
                break;
            case Discount:
                key = DISCOUNT_ICON_FLAG_KEY;
                break;
            // Catches Unknown, Character and every other unlisted type. For example
            // "recordingobject" resolves to Song, which is not Album, so it gets the character
            // flag key and not the music one.
            default:
                key = CHARACTER_ICON_FLAG_KEY;
                break;
        }

        return key;
    }

    /**
     * Only Book, Show, Album, Movie and Character produce a non-empty key; unlike toFlagKey there
     * is no collection or discount case.
     */
    public static String toTitleIconKey(String name)
    {
        String key;

        ModuleContentType moduleContentType = fromString(name);
        switch(moduleContentType)
        {
            case Book:
                key = BOOK_ICON_KEY;
                break;
            case Show:
                key = TV_ICON_KEY;
                break;
            case Album:
                key = MUSIC_ICON_KEY;
                break;
            case Movie:
                key = MOVIES_ICON_KEY;
                break;
            case Character:
                key = CHARACTER_ICON_KEY;
                break;
            default:
                key = "";
                break;
        }

        return key;
    }

    /**
     * Same five-way mapping as toTitleIconKey but to caps title keys; any other type, including a
     * null or unmatched name, gets an empty key.
     */
    public static String toTitleKey(String name)
    {
        String key;

        ModuleContentType moduleContentType = fromString(name);
        switch(moduleContentType)
        {
            case Book:
                key = BOOK_TITLE_KEY;
                break;
            case Show:
                key = TV_TITLE_KEY;
                break;
            case Album:
                key = MUSIC_TITLE_KEY;
                break;
            case Movie:
                key = MOVIES_TITLE_KEY;
                break;
            case Character:
                key = CHARACTER_TITLE_KEY;
                break;
            default:
                key = "";
                break;
        }

        return key;
    }

}
