package sdk.contentdirect.webservice.models;

import com.cd.sdk.lib.models.Identifier;

/**
 * Thumbnail class for channel context.
 */
public class ChannelContext {

    /**
     * Channel number.
     */
    public Integer ChannelNumber;

    /**
     * Indicates the channel is entitled.
     */
    public boolean Entitled;

    /**
     * The channel identifier.
     */
    public Identifier Id;


}
