package sdk.contentdirect.webservice.models;

import com.cd.sdk.lib.models.Identifier;

/**
 * A channel brand in brief; its id's value is the brand's number.
 */
public class ChannelBrandThumbnail {

    public Identifier Id;
    public String Name;
    public String ImageUrl;
    public String StorefrontPageExternalReference;
}
