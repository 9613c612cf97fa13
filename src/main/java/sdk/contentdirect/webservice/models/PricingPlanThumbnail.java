/*
 * Summarizes a pricing plan's price, availability window and subscription terms, and keeps its
 * ordering type as a raw Integer that is exposed only through enum conversion.
 */
package sdk.contentdirect.webservice.models;

import java.util.Date;

import sdk.contentdirect.webservice.util.Enumerations;

public class PricingPlanThumbnail {

	public Date AvailabilityEnd;
	public Date AvailabilityStart;
	public Integer BrandableCurrency;
	public String BrandableCurrencyName;
	public float ChargeAmount;
	public boolean ComingSoon;
	public String Currency;
	public String Description;
	public Integer Id;
	public float ListAmount;
	public String Name;
	public Date OfferingEnd;
	public Date OfferingStart;
	public float RenewalChargeAmount;
	public boolean RequiresAuthentication;
	public boolean Shipped;
	public boolean Subscription;
	public Integer SubscriptionBillingCycle;
	public Integer SubscriptionBillingCycleIterations;
	public String SubscriptionBillingCycleName;
	private Integer Type;
	public boolean Uv;
	
	/**
	 * Returns null when no type has been set; otherwise converts the stored number with getEnum.
	 */
	public Enumerations.PricingPlanOrderingType getType() {
		if (Type == null) return null;
		return Enumerations.PricingPlanOrderingType.getEnum(Type);
	}
	
	/**
	 * Stores the enum's numeric value, so type must not be null.
	 */
	public void setType(Enumerations.PricingPlanOrderingType type){
		Type = type.getValue();
	}
}
