/*
 * Carries one airing's name, channel, program, start and end times, and guidance ratings, and can
 * be passed between Android components as a Parcel. The parcel constructor reads the fields back
 * in exactly the order writeToParcel writes them, so the two must change together.
 */
package sdk.contentdirect.webservice.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AiringThumbnail implements Parcelable {

    public AiringThumbnail() {
    }

    /**
     * Constructor to parse a parcel
     * @param in Parcel
     */
    protected AiringThumbnail(Parcel in) {
        // The read order mirrors writeToParcel slot for slot, including the repeated ProgramId
        // slot; dropping or reordering one side shifts every later field.
        Name = in.readString();
        // readValue pairs with writeValue, which stores a type tag, so a null ChannelId survives
        // the round trip.
        ChannelId = (Integer) in.readValue(Integer.class.getClassLoader());
        ProgramId = in.readString();
        EndTime = in.readString();
        ProgramId = in.readString();
        StartTime = in.readString();
        try {
            // The list is created before reading, so a failed read leaves an empty or partial list
            // rather than null, and the error is only logged.
            GuidanceRatings = new ArrayList<>();
            in.readList(GuidanceRatings, GuidanceRatingThumbnail.class.getClassLoader());
        } catch (Exception ex) {
            Log.w("AiringThumbnail", "Failed to read guidance ratings from parcel", ex);
        }
    }

    public static final Creator<AiringThumbnail> CREATOR = new Creator<AiringThumbnail>() {
        @Override
        public AiringThumbnail createFromParcel(Parcel in) {
            return new AiringThumbnail(in);
        }

        @Override
        public AiringThumbnail[] newArray(int size) {
            return new AiringThumbnail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Method to write parcel
     * @param dest Parcel
     * @param flags Integer flags
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(Name);
        dest.writeValue(ChannelId);
        dest.writeString(ProgramId);
        dest.writeString(EndTime);
        dest.writeString(ProgramId);
        dest.writeString(StartTime);
        try {
            dest.writeList(GuidanceRatings);
        } catch (Exception ex) {
        }
    }

    public List<GuidanceRatingThumbnail> GuidanceRatings;

    public String EndTime;

    public String ProgramId;


    public String Name;


    public Integer ChannelId;


    public String StartTime;
}
