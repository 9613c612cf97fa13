/*
 * Marks a PlayMediaRequest as preview streaming, type 2, adding no fields. The CREATOR below lets
 * Android rebuild it from a Parcel through the inherited readFromParcel.
 */
package com.cd.sdk.lib.models.requests;

import android.os.Parcel;

/**
 * A request to stream a product's preview.
 */
public class PlayPreviewMediaRequest extends PlayMediaRequest {

    PlayPreviewMediaRequest() {
    }

    protected PlayPreviewMediaRequest(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    /**
     * Parcelable.Creator needs newArray for arrays of this type; createFromParcel returns a fresh
     * instance on each call.
     */
    public static final Creator<PlayPreviewMediaRequest> CREATOR = new Creator<PlayPreviewMediaRequest>() {
        @Override
        public PlayPreviewMediaRequest createFromParcel(Parcel in) {
            return new PlayPreviewMediaRequest(in);
        }

        @Override
        public PlayPreviewMediaRequest[] newArray(int size) {
            return new PlayPreviewMediaRequest[size];
        }
    };
}
