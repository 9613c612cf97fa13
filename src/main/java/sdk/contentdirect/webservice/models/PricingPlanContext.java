/*
 * Holds a pricing plan's amounts, discount and subscription terms as offered in one context, and
 * splits its PurchaseRewards into a regular and a bonus reward, counting only offers that are
 * still valid.
 */
package sdk.contentdirect.webservice.models;

import java.util.List;

public class PricingPlanContext {

	public Float Amount;
	public BrandableCurrency BrandableCurrency;
	public String BrandableCurrencyName;
	public Float BundleItemAmount;
	public Float BundleItemDiscountedAmount;
	public Boolean CouponApplied;
	public String Currency;
	public String DiscountDescription;
	public String DiscountStorefrontText;
	public Float DiscountedAmount;
	public Integer Id;
	public Float ListAmount;
	public List<PurchaseReward> PurchaseRewards;
	public Boolean Subscription;
	public SubscriptionBillingCycle SubscriptionBillingCycle;
	public Integer SubscriptionBillingCycleIterations;
	public String SubscriptionBillingCycleName;
	
	/**
	 * With one reward, returns it if it is valid. With more, returns the first valid non-bonus
	 * reward; failing that, returns the first reward when the first two are both bonus and the
	 * first is valid.
	 */
	public PurchaseReward getRegularReward(){
		
		if (PurchaseRewards == null || PurchaseRewards.isEmpty()){
			return null;
		}
		else if (PurchaseRewards.size() == 1){
			if (PurchaseRewards.get(0).isOfferStillValid()) {
				return PurchaseRewards.get(0);
			}
			else
				return null;
		}
		
		else {
			
			for (PurchaseReward reward : PurchaseRewards){
				
				if (!reward.isBonusReward() && reward.isOfferStillValid()){
					return reward;
				}
			}
			
			// Covers an all-bonus list, so that [bonus A valid, bonus B] yields A as the regular
			// reward.
			if (PurchaseRewards.get(0).isBonusReward() && PurchaseRewards.get(1).isBonusReward() && PurchaseRewards.get(0).isOfferStillValid()){
				return PurchaseRewards.get(0);
			}
		}
		
		return null;
	}
	
	/**
	 * Needs at least two rewards and a regular one, and returns the first valid reward that is not
	 * that same object by identity, so [bonus A, bonus B] gives B.
	 */
	public PurchaseReward getBonusReward() {
		
		if (PurchaseRewards != null && PurchaseRewards.size() > 1){
			
			PurchaseReward regularReward = getRegularReward();
			if (regularReward != null){
				for (PurchaseReward reward : PurchaseRewards){
					if (reward != regularReward && reward.isOfferStillValid()){
						return reward;
					}
				}
			}
		}
		
		return null;
	}

}
