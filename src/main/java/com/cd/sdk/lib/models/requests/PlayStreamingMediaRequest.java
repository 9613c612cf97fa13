/*
 * Marks a PlayMediaRequest as full-product streaming, type 1, with no fields of its own.
 * Parcelling relies entirely on the inherited readFromParcel, which the Parcel constructor calls.
 */
package com.cd.sdk.lib.models.requests;

import android.os.Parcel;

/**
 * A request to stream a product.
 */
public class PlayStreamingMediaRequest extends PlayMediaRequest {

    /**
     * Package-private, so only this package's code can create a streaming request.
     */
    PlayStreamingMediaRequest() {
    }

    protected PlayStreamingMediaRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int getRequestType() {
        return 1;
    }

    public static final Creator<PlayStreamingMediaRequest> CREATOR = new Creator<PlayStreamingMediaRequest>() {
        @Override
        public PlayStreamingMediaRequest createFromParcel(Parcel in) {
            return new PlayStreamingMediaRequest(in);
        }

        @Override
        public PlayStreamingMediaRequest[] newArray(int size) {
            return new PlayStreamingMediaRequest[size];
        }
    };
}
