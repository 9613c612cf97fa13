package sdk.contentdirect.webservice.models;

/**
 * A channel found by a catalogue search, keyed by its id.
 */
public class ChannelSearchResult {

    public Integer Key;
    public ChannelThumbnail Value;
}
