package sdk.contentdirect.webservice.models;

/**
 * A product keyed by its id.
 */
public class Products {

    public Integer Key;
    public ProductThumbnail Value;
}
