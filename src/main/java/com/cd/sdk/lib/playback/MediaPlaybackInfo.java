package com.cd.sdk.lib.playback;

/**
 * What a player learned about a content once it was loaded: its duration in seconds (0 when not
 * known) and its tracks.
 */
public class MediaPlaybackInfo {
    private final int duration;
    private final ContentInfo contentInfo;

    public MediaPlaybackInfo(int duration, ContentInfo contentInfo) {
        this.duration = duration;
        this.contentInfo = contentInfo;
    }

    public int getDuration() {
        return duration;
    }

    public ContentInfo getContentInfo() {
        return contentInfo;
    }
}
