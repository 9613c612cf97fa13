package sdk.contentdirect.common.models;

/**
 * A page of the player configuration.
 */
public class PlayerPage {

    public Integer Id;
    public String Name;
}
