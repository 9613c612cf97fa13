package com.cd.sdk.lib.interfaces.playback;

/**
 * The player screen that a DRM request's presenter reports to.
 */
public interface IPlayerView {
}
