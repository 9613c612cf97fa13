/*
 * A channel thumbnail joined with its per-user context (entitlement, channel number) and a guide
 * id, which can be passed through an Android Parcel. The merging constructor copies the thumbnail
 * fields one by one. The Parcel path writes the entitled flag, then the base class fields, then
 * GuideId, ChannelNumber and ChannelBrandId, and reads them back in that same order.
 */
package sdk.contentdirect.webservice.models;

import android.os.Parcel;
import android.os.Parcelable;

public class MergedChannel extends ChannelThumbnail implements Parcelable
{
	public boolean isEntitled;
	public Integer ChannelBrandId;
	public String GuideId;
	public Integer ChannelNumber;

    public MergedChannel(ChannelThumbnail c, ChannelContext cx, String guideId)
	{
        // Base fields are copied one at a time, so a field added to ChannelThumbnail is not
        // carried over unless it is listed here.
        super();
		// base
		ChannelBrandId = c.ChannelBrandId;
		Description = c.Description;
		Id = c.Id;
		ImageUrl = c.ImageUrl;
		Name = c.Name;
        ShortDescription  = c.ShortDescription;
        LogoColorUrl  = c.LogoColorUrl;
        LogoDarkUrl  = c.LogoDarkUrl;
        LogoLightUrl  = c.LogoLightUrl;
		// this
		isEntitled = cx.Entitled;
		GuideId = guideId;
		PlaybackPolicy = c.PlaybackPolicy;
		ChannelNumber = cx.ChannelNumber;
        ChannelCategoryCodes = c.ChannelCategoryCodes;
        ExternalReferences = c.ExternalReferences;
	}

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The boolean is packed as one byte, 1 for true, because the read side tests readByte() !=
        // 0.
        dest.writeByte((byte) (isEntitled ? 1:0));
        // The base class writes its fields in the middle of the stream, so the read side must call
        // readFromParcel at the same point.
        super.writeToParcel(dest, flags);
        dest.writeString(GuideId);
        // writeValue keeps a null channel number or brand id distinct from zero.
        dest.writeValue(ChannelNumber);
        dest.writeValue(ChannelBrandId);
    }

    private MergedChannel(Parcel in)
    {
        isEntitled = in.readByte()!=0;
        // Must stay between the flag and GuideId to match the order in writeToParcel.
        super.readFromParcel(in);
        GuideId = in.readString();
        ChannelNumber = (Integer) in.readValue(Integer.class.getClassLoader());
        ChannelBrandId = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    public static final Creator<MergedChannel> CREATOR = new Creator<MergedChannel>()
    {
        @Override
        public MergedChannel createFromParcel(Parcel source)
        {
            return new MergedChannel(source);
        }

        @Override
        public MergedChannel[] newArray(int size)
        {
            return new MergedChannel[size];
        }
    };
}
