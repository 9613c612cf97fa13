package sdk.contentdirect.webservice.models;

import java.util.List;

/**
 * A named property. Codes carry Key and Value; product properties carry an ExternalReference with its Values.
 */
public class AdditionalProperty {

    public String Key;
    public String Value;
    public String ExternalReference;
    public List<String> Values;
}
