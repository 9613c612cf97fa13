package com.cd.sdk.lib.playback.interfaces;

import com.cd.sdk.lib.playback.MediaInitializationFlowResult;

/**
 * Told, on the main thread, of each step of a media initialisation flow and of its result.
 */
public interface IMediaInitializationListener {
    void onResult(MediaInitializationFlowResult result);

    void onStep(String stepData, Object data);

    void onFailureStep(String stepData, Exception exception);
}
