/*
 * Carries a playback policy's flags and limits and flattens them into an Android Parcel and back.
 * writeToParcel and the private constructor must handle the fields in the same order, because a
 * Parcel holds no field names. Since the only constructor is private, CREATOR is the way to build
 * an instance from outside, and it reads the fields back in that order. Boolean flags travel as
 * single bytes, so a null flag comes back as false, while the Integer limits go through writeValue
 * and readValue and can come back null.
 */
package sdk.contentdirect.webservice.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.models.Identifier;

public class PolicyThumbnail implements Parcelable {

    public Boolean AllowCatchup;
    public Boolean AllowFastForward;
    public Boolean AllowInstantView;
    public Boolean AllowPause;
    public Boolean AllowRewind;
    public Boolean AllowRewindPastProgram;
    public Boolean AllowStartOver;
    public Integer ConcurrentStreams;
    public Boolean EnforceSpeedBump;
    public Identifier Id;
    public Integer MaximumRewindLimit;
    public String Name;
    public Integer PauseLimit;


    /**
     * Reads fields in exactly the order writeToParcel wrote them; moving one line without its
     * matching write shifts every later field.
     */
    private PolicyThumbnail(Parcel in) {
        this.AllowCatchup = in.readByte() != 0;
        AllowFastForward = in.readByte() != 0;
        AllowInstantView = in.readByte() != 0;
        AllowPause = in.readByte() != 0;
        AllowRewind = in.readByte() != 0;
        AllowRewindPastProgram = in.readByte() != 0;
        AllowStartOver = in.readByte() != 0;
        // readValue returns null if null was written, unlike the byte-coded flags around it.
        this.ConcurrentStreams = (Integer) in.readValue(Integer.class.getClassLoader());
        this.EnforceSpeedBump = in.readByte() != 0;
        this.Id = in.readParcelable(Identifier.class.getClassLoader());
        this.MaximumRewindLimit = (Integer) in.readValue(Integer.class.getClassLoader());
        this.Name = in.readString();
        this.PauseLimit = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Null and false both become 0, so after a round trip the flag is false, not null.
        dest.writeByte((byte) (AllowCatchup != null && AllowCatchup ? 1 : 0));
        dest.writeByte((byte) (AllowFastForward != null && AllowFastForward ? 1 : 0));
        dest.writeByte((byte) (AllowInstantView != null && AllowInstantView ? 1 : 0));
        dest.writeByte((byte) (AllowPause != null && AllowPause ? 1 : 0));
        dest.writeByte((byte) (AllowRewind != null && AllowRewind ? 1 : 0));
        dest.writeByte((byte) (AllowRewindPastProgram != null && AllowRewindPastProgram ? 1 : 0));
        dest.writeByte((byte) (AllowStartOver != null && AllowStartOver ? 1 : 0));
        dest.writeValue(ConcurrentStreams);
        dest.writeByte((byte) (EnforceSpeedBump != null && EnforceSpeedBump ? 1 : 0));
        // The nested Identifier writes itself here and is read back with readParcelable using
        // Identifier's class loader.
        dest.writeParcelable(Id, flags);
        dest.writeValue(MaximumRewindLimit);
        dest.writeString(Name);
        dest.writeValue(PauseLimit);
    }

    public static final Parcelable.Creator<PolicyThumbnail> CREATOR = new Parcelable.Creator<PolicyThumbnail>() {
        public PolicyThumbnail createFromParcel(Parcel in) {
            return new PolicyThumbnail(in);
        }

        public PolicyThumbnail[] newArray(int size) {
            return new PolicyThumbnail[size];
        }
    };
}
