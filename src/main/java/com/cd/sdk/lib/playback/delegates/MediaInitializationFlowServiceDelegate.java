package com.cd.sdk.lib.playback.delegates;

import com.cd.sdk.lib.playback.MediaInitializationFlowResult;

/**
 * What a media initialisation flow reports to the service that runs it.
 */
public abstract class MediaInitializationFlowServiceDelegate {
    /**
     * @return true when the flow should skip its remaining steps
     */
    public abstract boolean shouldStop();

    public abstract void finishFlow(MediaInitializationFlowResult result);

    public abstract void onStep(String note, Object data);

    public abstract void onFailureStep(String note, Exception e);
}
