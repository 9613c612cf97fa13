package sdk.contentdirect.webservice.models;

/**
 * A side-loaded caption file of a media item.
 */
public class ClosedCaptionSetting {

    public String Language;
    public String Url;
}
