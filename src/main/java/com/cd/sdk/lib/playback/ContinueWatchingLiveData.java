/*
 * Adapts a live linear request to the continue-watching display: the channel name is the title,
 * the channel logo is the image, and subtitle and progress are always null.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.models.requests.PlayLiveLinearMediaRequest;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.google.gson.annotations.SerializedName;

public class ContinueWatchingLiveData extends ContinueWatchingData {
    @SerializedName("live_request") private PlayLiveLinearMediaRequest liveRequest;

    public ContinueWatchingLiveData(PlayLiveLinearMediaRequest liveRequest) {
        // Passes a null duration, so the base progress calculation would also return null.
        super(null);
        this.liveRequest = liveRequest;
    }

    @Override
    public PlayMediaRequest getRequest() {
        return liveRequest;
    }

    @Override
    public String getTitle() {
        // Null when the request or its channel name is missing; the image URL follows the same
        // rule with the logo.
        if (liveRequest != null && liveRequest.channelName != null) {
            return liveRequest.channelName;
        }
        return null;
    }

    @Override
    public String getImageUrl() {
        if (liveRequest != null && liveRequest.channelLogo != null) {
            return liveRequest.channelLogo;
        }
        return null;
    }

    @Override
    public Integer getProgressPercent() {
        return null;
    }

    @Override
    public String getSubTitle() {
        return null;
    }

}
