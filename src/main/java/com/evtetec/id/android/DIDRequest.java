/*
 * Carries a request code and an optional JSON string between components through Parcelable. The
 * code is fixed at construction, while the data is set afterwards.
 */
package com.evtetec.id.android;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A request to one of the SDK's screens or operations: its request code and its JSON request data
 * (with the "optionalConfigs" of the call).
 */
public class DIDRequest implements Parcelable {

    private final int requestCode;
    private String requestData;

    public DIDRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    /**
     * Reads the fields in the order writeToParcel writes them (int, then string); changing only
     * one of the two orders corrupts unparcelled requests.
     */
    protected DIDRequest(Parcel in) {
        requestCode = in.readInt();
        requestData = in.readString();
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getRequestData() {
        return requestData;
    }

    public void setRequestData(String requestData) {
        this.requestData = requestData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(requestCode);
        dest.writeString(requestData);
    }

    /**
     * The platform uses this to rebuild requests from a Parcel, as the Parcelable contract
     * requires.
     */
    public static final Creator<DIDRequest> CREATOR = new Creator<DIDRequest>() {
        @Override
        public DIDRequest createFromParcel(Parcel in) {
            return new DIDRequest(in);
        }

        @Override
        public DIDRequest[] newArray(int size) {
            return new DIDRequest[size];
        }
    };

    @Override
    public String toString() {
        // Leaves out the request data, so logging a request does not print its JSON.
        return "DIDRequest{requestCode=" + requestCode + "}";
    }
}
