package com.cd.sdk.lib.daandexoplayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;

/**
 * Keeps where playback of a content stopped, in the player's preferences.
 */
public class Tools {

    static final String PREFERENCES = "obmeLiaSharedPref";
    static final String RESUME_FROM_LAST_KNOWN_TIME = "PREFERENCES_RESUME_PLAY_FROM_LAST_KNOWN_TIME";

    /**
     * Stores the position (ms) under "&lt;uri&gt;.time" beside "&lt;uri&gt;.uri" and marks that a resume
     * point is kept, which the player's completion clears again.
     */
    public static void saveStartFrom(Context context, long positionMs, URI uri) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString(uri.toString() + ".uri", uri.toString());
        editor.putLong(uri.toString() + ".time", positionMs);
        editor.putBoolean(RESUME_FROM_LAST_KNOWN_TIME, true);
        editor.apply();
    }
}
