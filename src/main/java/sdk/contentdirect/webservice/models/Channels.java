package sdk.contentdirect.webservice.models;

/**
 * A channel keyed by its id.
 */
public class Channels {

    public Integer Key;
    public ChannelThumbnail Value;
}
