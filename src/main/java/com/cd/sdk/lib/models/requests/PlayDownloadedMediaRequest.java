/*
 * Marks a PlayMediaRequest as downloaded playback, type 3, with no fields of its own. Unparcelling
 * goes through CREATOR, which hands the Parcel to the inherited readFromParcel.
 */
package com.cd.sdk.lib.models.requests;

import android.os.Parcel;

/**
 * A request to play a downloaded product from local storage.
 */
public class PlayDownloadedMediaRequest extends PlayMediaRequest {

    PlayDownloadedMediaRequest() {
    }

    protected PlayDownloadedMediaRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int getRequestType() {
        // Each subclass here returns its own code: streaming 1, preview 2, downloaded 3, live 4
        // and audio 5.
        return 3;
    }

    public static final Creator<PlayDownloadedMediaRequest> CREATOR = new Creator<PlayDownloadedMediaRequest>() {
        @Override
        public PlayDownloadedMediaRequest createFromParcel(Parcel in) {
            return new PlayDownloadedMediaRequest(in);
        }

        @Override
        public PlayDownloadedMediaRequest[] newArray(int size) {
            return new PlayDownloadedMediaRequest[size];
        }
    };
}
