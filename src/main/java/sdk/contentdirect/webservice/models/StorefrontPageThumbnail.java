package sdk.contentdirect.webservice.models;

/**
 * A storefront page in brief.
 */
public class StorefrontPageThumbnail {

    public Integer Id;
    public String Name;
}
