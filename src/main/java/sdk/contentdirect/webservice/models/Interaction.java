package sdk.contentdirect.webservice.models;

/**
 * A subscriber interaction to record, such as a finished download.
 */
public class Interaction {

    public Integer Type;
    public String Description;
}
