package com.cd.sdk.lib.models.playback;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;

/**
 * A caption file that is fetched beside the media rather than carried in its stream: its name,
 * language and URL, and once fetched, the local copy and a stream opened on it.
 */
public class SideloadedCaption implements Parcelable {
    private String name;
    private String language;
    private String url;
    private String localPath;
    /**
     * Neither parcelled nor written to JSON: an open stream belongs to the process that opened it.
     */
    protected transient BufferedInputStream mLocalFileInputStream;

    public SideloadedCaption(String name, String language, String url) {
        this.name = name;
        this.language = language;
        this.url = url;
    }

    protected SideloadedCaption(Parcel in) {
        name = in.readString();
        language = in.readString();
        url = in.readString();
        localPath = in.readString();
    }

    /**
     * The name given to the number-th caption that has no language of its own, such as
     * "Captions 1".
     */
    public static String getGenericCaptionName(String name, int number) {
        return name + " " + number;
    }

    public String getName() {
        return name;
    }

    public String getLanguage() {
        return language;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public BufferedInputStream getLocalFileInputStream() {
        return mLocalFileInputStream;
    }

    public void setLocalFileInputStream(BufferedInputStream localFileInputStream) {
        mLocalFileInputStream = localFileInputStream;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(language);
        dest.writeString(url);
        dest.writeString(localPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SideloadedCaption> CREATOR = new Creator<SideloadedCaption>() {
        @Override
        public SideloadedCaption createFromParcel(Parcel in) {
            return new SideloadedCaption(in);
        }

        @Override
        public SideloadedCaption[] newArray(int size) {
            return new SideloadedCaption[size];
        }
    };
}
