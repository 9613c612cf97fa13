/*
 * Declares the callbacks a playback consumer implements. The abstract methods cover player
 * lifecycle, buffering, seeking, progress, video size and errors. The optional hooks default to
 * doing nothing or returning null.
 */
package com.cd.sdk.lib.playback.delegates;

import com.cd.sdk.lib.playback.MediaPlaybackInfo;

public abstract class PlaybackEventListener {

    public enum PlaybackErrorType {
        INITIALIZATION_ERROR,
        CANNOT_OPEN_CONTENT_ERROR,
        LICENSE_UNAVAILABLE,
        LICENSE_EXPIRED,
        DRM_GENERAL,
        DRM_NOT_SUPPORTED,
        OPERATION_TIME_OUT,
        PLAYER_GENERAL,
        IO_NO_NETWORK
    }

    public abstract void onSeekComplete();

    public abstract void onBufferingBegin();

    public abstract void onBufferingEnd();

    public abstract void onPlaybackStopped();

    public abstract void onInitializingPlayback();

    public abstract void onPlaybackStarted();

    public abstract void onPlaybackContentInformationAvailable(MediaPlaybackInfo playbackInfo);

    public abstract void onEndOfContent();

    public abstract void onBeforePlaybackStopped();

    public abstract void onPlaybackProgress(long bookmark);

    public abstract void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio);

    /**
     * The error kind comes from the nested enum, while param is an untyped detail object the
     * caller must cast as needed.
     */
    public abstract void onError(PlaybackErrorType errType, Object param);

    /**
     * These two hooks have empty bodies, so subclasses override them only when they need the
     * player object or the release notice.
     */
    public void onPlayerReady(Object mediaPlayerObject) {
    }

    public void onPlayerReleased() {
    }

    /**
     * Each preference getter returns null by default, so a subclass that does not override it
     * supplies no value.
     */
    public Integer getInitialAudioTrack() {
        return null;
    }

    public Integer getInitialSubtitleTrack() {
        return null;
    }

    public String getAudioTrackLanguagePreference() {
        return null;
    }
}
