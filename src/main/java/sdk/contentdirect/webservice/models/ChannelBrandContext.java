package sdk.contentdirect.webservice.models;

/**
 * The subscriber's context for a channel brand.
 */
public class ChannelBrandContext {

    public Integer Id;
    public boolean Entitled;
}
