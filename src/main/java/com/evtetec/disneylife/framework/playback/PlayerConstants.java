/*
 * Shared string keys and ids for the player's audio foreground service. The action strings cover
 * main, next, pause and play controls plus starting and stopping the service. The SONG_DATA keys
 * name the extras that carry a song's name, id, thumbnail and artist names.
 */
package com.evtetec.disneylife.framework.playback;

public class PlayerConstants {

    public static final int TIME_OFFSET = 1000;

    /**
     * Every action and extra key carries the same package-style prefix, so these intents do not
     * collide with other apps' strings.
     */
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_MAIN
            = "com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_MAIN";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_NEXT
            = "com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_NEXT";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_PAUSE
            = "com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_PAUSE";
    public static final String AUDIO_FOREGROUND_SERVICE_ACTION_PLAY
            = "com.evtetec.disneylife_goo.player.AUDIO_FOREGROUND_SERVICE_ACTION_PLAY";
    public static final String START_AUDIO_FOREGROUND_SERVICE
            = "com.evtetec.disneylife_goo.player.START_AUDIO_FOREGROUND_SERVICE";
    public static final String STOP_AUDIO_FOREGROUND_SERVICE
            = "com.evtetec.disneylife_goo.player.STOP_AUDIO_FOREGROUND_SERVICE";

    //arguments
    public static final String SONG_DATA_NAME = "com.evtetec.disneylife_goo.player.SONG_DATA_NAME";
    public static final String SONG_DATA_ID = "com.evtetec.disneylife_goo.player.SONG_DATA_ID";
    public static final String SONG_DATA_THUMBNAIL = "com.evtetec.disneylife_goo.player.SONG_DATA_THUMBNAIL";
    public static final String SONG_DATA_ARTISTS_NAMES = "com.evtetec.disneylife_goo.player.SONG_DATA_ARTISTS_NAMES";

    public static final int FOREGROUND_SERVICE_ID = 20150704;
}
