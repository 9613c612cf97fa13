package sdk.contentdirect.webservice.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.cd.sdk.lib.models.Identifier;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * Class to represent the ChannelThumbnail model
 */
public class ChannelThumbnail implements Parcelable {
    public ChannelThumbnail() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match readFromParcel field for field. ChannelNumber is not written,
        // so it is null on an unparcelled copy.
        out.writeValue(ChannelBrandId);
        out.writeString(Description);
        out.writeParcelable(Id, flags);
        out.writeString(ImageUrl);
        out.writeString(Name);
        out.writeString(ShortDescription);
        out.writeString(LogoColorUrl);
        out.writeString(LogoDarkUrl);
        out.writeString(LogoLightUrl);
        out.writeParcelable(PlaybackPolicy, flags);
        out.writeList(ChannelCategoryCodes);
        out.writeList(ExternalReferences);
    }

    /**
     * Constructor to read a parcel.
     * @param in Parcel to be parsed
     */
   private ChannelThumbnail(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Parcelable creator for ChannelThumbnail
     */
    public static final Creator<ChannelThumbnail> CREATOR = new Creator<ChannelThumbnail>() {
        /**
         * Method that creates a ChannelThumbnail object
         * @param in Parcel to be parsed
         * @return ChannelThumbnail object
         */
        public ChannelThumbnail createFromParcel(Parcel in) {
            return new ChannelThumbnail(in);
        }

        /**
         * Method that returns an array of ChannelThumbnail
         * @param size Integer
         * @return Array of ChannelThumbnail
         */
        public ChannelThumbnail[] newArray(int size) {
            return new ChannelThumbnail[size];
        }
    };

    /**
     * Shared by the parcel constructor and reads in writeToParcel order. Each list is created
     * before its read, so a failed read logs and leaves an empty list, while the fields already
     * read are kept.
     */
    final void readFromParcel(Parcel in) {
        ChannelBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
        Description = in.readString();
        // Class loaders are passed so the nested types resolve from the loader of their own class.
        Id = in.readParcelable(Identifier.class.getClassLoader());
        ImageUrl = in.readString();
        Name = in.readString();
        ShortDescription = in.readString();
        LogoColorUrl = in.readString();
        LogoDarkUrl = in.readString();
        LogoLightUrl = in.readString();
        PlaybackPolicy = in.readParcelable(PolicyThumbnail.class.getClassLoader());
        try {
            ChannelCategoryCodes = new ArrayList<>();
            in.readList(ChannelCategoryCodes, Integer.class.getClassLoader());
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Unable to read list of ChannelCategoryCodes from the Parcel.", ex);
        }
        try {
            ExternalReferences = new ArrayList<>();
            in.readList(ExternalReferences, ExternalReference.class.getClassLoader());
        } catch (Exception ex) {
            SdkLog.getLogger().log(Level.SEVERE, "Unable to read list of ExternalReferences from the Parcel.", ex);
        }
    }

    /**
     * Used to parse the list of data returned by the External References into a usable Bundle.
     * @return A bundle with converted data from the ExternalReferences values
     */
    public Bundle translateExternalReferencesListToBundle() {
        // Entries with a null or blank ExternalId are skipped, a repeated id keeps the last Value,
        // and a null Value is stored as a null string. Example: ids "a", " ", "a" give one key "a"
        // holding the third entry's Value. A null list yields an empty bundle.
        Bundle bundle = new Bundle();

        if (ExternalReferences != null) {
            for (ExternalReference externalReference : ExternalReferences) {
                if (externalReference.ExternalId != null && !externalReference.ExternalId.trim().isEmpty()) {
                    bundle.putString(externalReference.ExternalId, externalReference.Value);
                }
            }
        }
        return bundle;
    }

    /**
     * The channel brand identifier.
     */
    public Integer ChannelBrandId;

    /**
     * The description.
     */
    public String Description;

    /**
     * Displays the identifier to this object.
     */
    public Identifier Id;
    /**
     * The image url.
     */
    public String ImageUrl;

    /**
     * The channel name.
     */
    public String Name;

    /**
     * The short description.
     */
    public String ShortDescription;

    /**
     * The logo color URL
     */
    public String LogoColorUrl;

    /**
     * The logo dark url.
     */
    public String LogoDarkUrl;

    /**
     * The logo light url.
     */
    public String LogoLightUrl;

    /**
     * The policy of this thumbnail.
     */
    public PolicyThumbnail PlaybackPolicy;

    /**
     * The categories of this channel.
     */
    public List<Integer> ChannelCategoryCodes = null;

    /**
     * The channel's number.
     */
    public Integer ChannelNumber;

    /**
     * The external ids and urls of this channel.
     */
    public List<ExternalReference> ExternalReferences = null;
}
