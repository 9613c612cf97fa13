package sdk.contentdirect.webservice.models;

/**
 * A field of an external configuration.
 */
public class ExternalTypeInstanceField {

    public Integer ExternalTypeFieldCode;
    public String FieldValue;
}
