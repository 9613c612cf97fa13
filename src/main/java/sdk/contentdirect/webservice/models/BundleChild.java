package sdk.contentdirect.webservice.models;

import java.util.List;

/**
 * A product contained in a bundle product.
 */
public class BundleChild {

    public Integer ProductId;
    public Integer StructureType;
    public boolean Required;
    public List<PricingPlan> PricingPlans;
}
