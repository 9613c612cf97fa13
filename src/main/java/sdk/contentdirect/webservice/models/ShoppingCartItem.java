package sdk.contentdirect.webservice.models;

/**
 * A product and pricing plan to order, by id or by external reference.
 */
public class ShoppingCartItem {

    public Integer ProductId;
    public String ProductExternalReference;
    public String ProductExternalReferenceType;
    public Integer PricingPlanId;
    public String PricingPlanExternalReference;
    public String PricingPlanExternalReferenceType;
}
