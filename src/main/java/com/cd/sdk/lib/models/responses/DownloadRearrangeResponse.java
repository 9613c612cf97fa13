/*
 * Carries the outcome of a download rearrangement as a Parcelable: a success flag, an error type,
 * and the database ids of the downloads it touched. Callers build it with a constructor or setters
 * and add affected downloads one at a time. writeToParcel and the protected Parcel constructor
 * must handle the fields in the same order, and CREATOR is how Android rebuilds the object from a
 * Parcel.
 */
package com.cd.sdk.lib.models.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.ArrayList;
import java.util.List;

public class DownloadRearrangeResponse implements Parcelable {
    private boolean successful;
    private Enums.DownloadRearrangeErrorType downloadRearrangeErrorType;
    /**
     * Database ids taken from DownloadedInfo.dbId; stays null until the first id is added or a
     * list is set, and that null survives parcelling.
     */
    private List<Integer> downloadsAffected;

    public DownloadRearrangeResponse() { }

    public DownloadRearrangeResponse(boolean successful, Enums.DownloadRearrangeErrorType rearrangeErrorType) {
        this.successful = successful;
        this.downloadRearrangeErrorType = rearrangeErrorType;
    }

    public boolean isSuccessful() {
        return this.successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public Enums.DownloadRearrangeErrorType getDownloadRearrangeErrorType() {
        return this.downloadRearrangeErrorType;
    }

    public void setDownloadRearrangeErrorType(Enums.DownloadRearrangeErrorType downloadRearrangeErrorType) {
        this.downloadRearrangeErrorType = downloadRearrangeErrorType;
    }

    public List<Integer> getDownloadsAffected() {
        return this.downloadsAffected;
    }

    public void setDownloadsAffected(List<Integer> downloadsAffected) {
        this.downloadsAffected = downloadsAffected;
    }

    /**
     * Creates the list on first use, then appends the record's dbId; adding the same download
     * twice stores its id twice.
     */
    public void addAffectedDownload(DownloadedInfo downloadedInfo) {
        if(this.downloadsAffected == null){
            this.downloadsAffected = new ArrayList<>();
        }
        this.downloadsAffected.add(downloadedInfo.dbId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (this.successful ? 1 : 0));
        dest.writeValue(this.downloadRearrangeErrorType);
        // A marker byte comes before the list so that null and an empty list stay distinct: 0
        // means null, and 1 means a list follows.
        if (this.downloadsAffected == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeList(this.downloadsAffected);
        }
    }

    /**
     * Reads in the write order: success byte, error type, marker byte, then the list only when the
     * marker is not 0.
     */
    protected DownloadRearrangeResponse(Parcel in) {
        this.successful = in.readByte() != 0;
        this.downloadRearrangeErrorType = (Enums.DownloadRearrangeErrorType) in.readValue(Enums.DownloadRearrangeErrorType.class.getClassLoader());
        byte downloadsAffectedId = in.readByte();
        if (downloadsAffectedId == 0) {
            this.downloadsAffected = null;
        } else {
            this.downloadsAffected = new ArrayList<Integer>();
            in.readList(this.downloadsAffected, Integer.class.getClassLoader());
        }
    }

    public static final Parcelable.Creator<DownloadRearrangeResponse> CREATOR = new Parcelable.Creator<DownloadRearrangeResponse>() {
        @Override
        public DownloadRearrangeResponse createFromParcel(Parcel source) {
            return new DownloadRearrangeResponse(source);
        }

        @Override
        public DownloadRearrangeResponse[] newArray(int size) {
            return new DownloadRearrangeResponse[size];
        }
    };
}
