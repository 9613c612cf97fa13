package sdk.contentdirect.webservice.models;

/**
 * A product referenced by another, keyed by id.
 */
public class ReferencedProduct {

    public Integer Key;
    public ProductThumbnail Value;
}
