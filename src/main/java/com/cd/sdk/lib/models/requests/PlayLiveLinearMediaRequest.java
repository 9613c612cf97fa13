/*
 * Marks a PlayMediaRequest as live-channel playback, type 4. It keeps no state of its own, so its
 * Parcel constructor only delegates to readFromParcel.
 */
package com.cd.sdk.lib.models.requests;

import android.os.Parcel;

/**
 * A request to play a live channel.
 */
public class PlayLiveLinearMediaRequest extends PlayMediaRequest {

    PlayLiveLinearMediaRequest() {
    }

    /**
     * Called by CREATOR below when Android unparcels the request.
     */
    protected PlayLiveLinearMediaRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int getRequestType() {
        return 4;
    }

    public static final Creator<PlayLiveLinearMediaRequest> CREATOR = new Creator<PlayLiveLinearMediaRequest>() {
        @Override
        public PlayLiveLinearMediaRequest createFromParcel(Parcel in) {
            return new PlayLiveLinearMediaRequest(in);
        }

        @Override
        public PlayLiveLinearMediaRequest[] newArray(int size) {
            return new PlayLiveLinearMediaRequest[size];
        }
    };
}
