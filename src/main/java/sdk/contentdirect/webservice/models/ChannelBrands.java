package sdk.contentdirect.webservice.models;

/**
 * A channel brand keyed by its id.
 */
public class ChannelBrands {

    public Integer Key;
    public ChannelBrandThumbnail Value;
}
