package com.cd.sdk.lib.interfaces.playback;

/**
 * Records how far the viewer got in a content.
 */
public interface IMediaProgressUpdater {
    void updateContentProgress(long progressSeconds);

    void contentStopped(Integer progressSeconds);

    void contentViewingComplete();
}
