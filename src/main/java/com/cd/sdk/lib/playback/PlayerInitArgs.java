package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;

/**
 * What every player is built with: the listener of its events and the size of the screen that the
 * video surface is fitted to.
 */
public class PlayerInitArgs {
    private final PlaybackEventListener eventListener;
    private final int screenWidth;
    private final int screenHeight;

    public PlayerInitArgs(PlaybackEventListener eventListener, int screenWidth, int screenHeight) {
        this.eventListener = eventListener;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
    }

    public PlaybackEventListener getEventListener() {
        return eventListener;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }
}
