package com.cd.sdk.lib.daandexoplayer;

import com.cd.sdk.lib.interfaces.drm.IPlayreadyResourceProvider;
import com.cd.sdk.lib.playback.PlayerInitArgs;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;

/**
 * Carries the PlayReady resource provider and a surface-resizing flag, in addition to the listener
 * and buffer bounds held by PlayerInitArgs.
 */
public class DaandExoPlayerInitArgs extends PlayerInitArgs{

    private IPlayreadyResourceProvider playreadyResourceProvider;
    private final boolean avoidSurfaceResizing;

    public DaandExoPlayerInitArgs(IPlayreadyResourceProvider playreadyResourceProvider,
                                  PlaybackEventListener listener, int minBufferMs, int maxBufferMs,
                                  boolean avoidSurfaceResizing) {

        // Java requires the super call to come first, so the null check below runs after the base
        // class has already received the listener.
        super(listener, minBufferMs, maxBufferMs);

        // The provider and the listener are both mandatory, and a missing one throws
        // IllegalArgumentException.
        if(playreadyResourceProvider == null || listener == null){
            throw new IllegalArgumentException("Required parameters missing");
        }

        this.playreadyResourceProvider = playreadyResourceProvider;
        this.avoidSurfaceResizing = avoidSurfaceResizing;
    }

    public IPlayreadyResourceProvider getPlayreadyResourceProvider() {
        return playreadyResourceProvider;
    }

    public boolean getAvoidSurfaceResizing(){
        return avoidSurfaceResizing;
    }

}
