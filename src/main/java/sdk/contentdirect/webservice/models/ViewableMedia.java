package sdk.contentdirect.webservice.models;

/**
 * A media item the subscriber may view now: where to fetch it and how to license it.
 */
public class ViewableMedia {

    public Integer MediaId;
    public String ContentUrl;
    public String LicenseRequestToken;
}
