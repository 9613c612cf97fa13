package sdk.contentdirect.webservice.models;

/**
 * A product a person is related to.
 */
public class PersonRelatedProductThumbnail {

    public Integer Id;
    public String Name;
}
