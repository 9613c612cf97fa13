/*
 * Holds an external id, a numeric id and a value that Android can pass through a Parcel.
 * writeToParcel and the Parcel constructor must handle the three fields in the same order, and
 * CREATOR is how the framework rebuilds instances.
 */
package sdk.contentdirect.webservice.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalReference implements Parcelable
{
    public String ExternalId;
    public Integer Id;
    public String Value;

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(this.ExternalId);
        // writeValue is used instead of writeInt so that a null Id survives the round trip.
        dest.writeValue(this.Id);
        dest.writeString(this.Value);
    }

    public ExternalReference()
    {
    }

    protected ExternalReference(Parcel in)
    {
        this.ExternalId = in.readString();
        // The class loader lets readValue rebuild either the boxed Integer or null.
        this.Id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.Value = in.readString();
    }

    public static final Creator<ExternalReference> CREATOR = new Creator<ExternalReference>()
    {
        @Override
        public ExternalReference createFromParcel(Parcel source)
        {
            return new ExternalReference(source);
        }

        @Override
        public ExternalReference[] newArray(int size)
        {
            return new ExternalReference[size];
        }
    };
}
