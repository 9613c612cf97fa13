/*
 * A summary media record. Subtype and Type are kept as raw Integer codes and exposed only through
 * enum accessors that convert both ways with the Enumerations helpers.
 */
package sdk.contentdirect.webservice.models;

import sdk.contentdirect.webservice.util.Enumerations;

public class MediaThumbnail
{

    public String Description;
    public String DisplayName;
    public Integer DowngradeMediaId;
    public Integer FormatType;
    public Integer Id;
    public Integer MediaQuality;
    public String MediaUrl;
    public String Name;
    public Float PeerRating;
    public Integer PeerRatingCount;
    public boolean RequiresPurchase;
    /**
     * Private raw code; getSubtype converts it to the enum on every call.
     */
    private Integer Subtype;
    public String ThumbnailUrl;
    private Integer Type;

    public Enumerations.MediaSubtypeEnum getSubtype()
    {
        return Enumerations.MediaSubtypeEnum.getEnum(this.Subtype);
    }

    public void setSubtype(Enumerations.MediaSubtypeEnum value)
    {
        // A null argument throws here, because getValue is called on it.
        this.Subtype = value.getValue();
    }

    public Enumerations.MediaTypeEnum getType()
    {
        return Enumerations.MediaTypeEnum.getEnum(this.Type);
    }

    public void setType(Enumerations.MediaTypeEnum value)
    {
        this.Type = value.getValue();
    }
}
