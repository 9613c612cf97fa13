package sdk.contentdirect.webservice.models;

import com.cd.sdk.lib.models.BaseModel;

/**
 * A product the subscriber claims to be entitled to, as sent to and returned by ValidateEntitlements.
 */
public class Entitlement extends BaseModel {

    public Integer ProductId;
    public String ProductExternalReference;
    public String ProductExternalReferenceType;
    public Integer PricingPlanId;
    public String LicenseRequestToken;
}
