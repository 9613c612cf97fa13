/*
 * A Parcelable pair of an identifier type and a value, so it can travel between Android components
 * in bundles and intents.
 */
package com.cd.sdk.lib.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An identifier of the content-delivery service: a value and the type of identifier it is.
 */
public class Identifier implements Parcelable {
    public Integer Type;
    public String Value;

    public Identifier() {
    }

    protected Identifier(Parcel in) {
        // Reads in the order writeToParcel writes, Type and then Value; changing one order without
        // the other corrupts both fields.
        Type = (Integer) in.readValue(Integer.class.getClassLoader());
        Value = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used because Type is a boxed Integer that may be null.
        dest.writeValue(Type);
        dest.writeString(Value);
    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    public static final Creator<Identifier> CREATOR = new Creator<Identifier>() {
        @Override
        public Identifier createFromParcel(Parcel in) {
            return new Identifier(in);
        }

        @Override
        public Identifier[] newArray(int size) {
            return new Identifier[size];
        }
    };
}
