package sdk.contentdirect.webservice.models;

/**
 * A delivery capability of a pricing plan.
 */
public class DeliveryCapability {

    public Integer Code;
    public String Name;
}
