package sdk.contentdirect.webservice.models;

/**
 * A featured product of a storefront page.
 */
public class StorefrontPageFeaturedItem {

    public Integer ProductId;
}
