/*
 * Declares two constructors for on-demand content request arguments. The six-argument form
 * delegates to the seven-argument form and passes null as the resume key.
 */
package com.cd.sdk.lib.playback;

public class OnDemandEstContentRequestArgs {

	
	public OnDemandEstContentRequestArgs(Integer DeliveryLicenseId, Integer ProductId, Integer PricingPlanId, String ChannelId, String ExternalReference, Integer ExternalReferenceType)
	{
		this(DeliveryLicenseId, ProductId, PricingPlanId, ChannelId, ExternalReference, ExternalReferenceType, null);
	}
	
	
	public OnDemandEstContentRequestArgs(Integer DeliveryLicenseId, Integer ProductId, Integer PricingPlanId, String ChannelId, String ExternalReference, Integer ExternalReferenceType, String resumeKey)
	{
		
	}
}
