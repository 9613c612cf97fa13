package sdk.contentdirect.webservice.models;

/**
 * A product found by a catalogue search, keyed by id.
 */
public class ProductSearchResult {

    public int Key;
    public ProductThumbnail Value;
}
