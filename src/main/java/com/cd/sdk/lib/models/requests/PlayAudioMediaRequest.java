/*
 * Marks a PlayMediaRequest as audio playback. It adds no fields, reports request type 5, and its
 * CREATOR rebuilds instances from a Parcel through the inherited readFromParcel.
 */
package com.cd.sdk.lib.models.requests;

import android.os.Parcel;

/**
 * A request to play an audio file, streamed or local.
 */
public class PlayAudioMediaRequest extends PlayMediaRequest {

    /**
     * Package-private, so only classes in this package can create one.
     */
    PlayAudioMediaRequest() {
    }

    protected PlayAudioMediaRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int getRequestType() {
        return 5;
    }

    public static final Creator<PlayAudioMediaRequest> CREATOR = new Creator<PlayAudioMediaRequest>() {
        @Override
        public PlayAudioMediaRequest createFromParcel(Parcel in) {
            return new PlayAudioMediaRequest(in);
        }

        @Override
        public PlayAudioMediaRequest[] newArray(int size) {
            return new PlayAudioMediaRequest[size];
        }
    };
}
