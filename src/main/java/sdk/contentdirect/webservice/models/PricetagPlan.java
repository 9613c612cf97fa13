/*
 * Wraps a PricingPlan for price display, pairing it with a product id, a PricingPlanContext and a
 * discounted amount that is set after construction. Price strings are formatted with the plan's
 * own Currency. The lowest price compares the plan's ChargeAmount with the discount when one is
 * set. Plan type, rental message and subscription checks read straight through to the wrapped
 * plan, so it must not be null.
 */
package sdk.contentdirect.webservice.models;

import sdk.contentdirect.webservice.util.OrderingCurrencyHelper;

public class PricetagPlan {

    public static final String CON_PLAN_TYPE_SUBSCRIPTION = "Subscription";
    private PricingPlan mPricingPlan;
    private PricingPlanContext mPricingPlanContext;
    private int mProductId;
    /**
     * Null until setDiscountedAmount is called; null means there is no discount, and the
     * discounted price string is then null too.
     */
    private Float DiscountedAmount;


    public PricetagPlan(PricingPlan plan, int productId, PricingPlanContext pricingPlanContext) {
        mPricingPlan = plan;
        mProductId = productId;
        mPricingPlanContext = pricingPlanContext;
    }

    /**
     * Returns null for a null amount instead of formatting it; otherwise formats with the plan's
     * Currency through the static formattedCurrencyString.
     */
    public String getPriceForDisplay(Float amount, OrderingCurrencyHelper currencyHelper) {
        if (amount == null) return null;
        return OrderingCurrencyHelper.formattedCurrencyString(mPricingPlan.Currency, amount);
    }

    /**
     * Picks the smaller of charge and discount: a charge of 9.99 with a discount of 4.99 gives
     * 4.99, and with a discount of 12.00 gives 9.99. When the two are equal, the discount is
     * returned.
     */
    public float getLowestPricePoint() {
        if (DiscountedAmount == null) {
            return mPricingPlan.ChargeAmount;
        } else {
            if (mPricingPlan.ChargeAmount < DiscountedAmount)
                return mPricingPlan.ChargeAmount;
            else
                return DiscountedAmount;
        }
    }

    public String getLowestPricePointString(OrderingCurrencyHelper currencyHelper) {
        return getPriceForDisplay(getLowestPricePoint(), currencyHelper);
    }

    public String getPricingName() {
        return mPricingPlan.Name;
    }

    public String getPricingMessage() {
        return mPricingPlan.Description;
    }

    /**
     * ChargeAmount is a primitive float, so the result is boxed and never null.
     */
    public Float getRegularFloat() {
        return mPricingPlan.ChargeAmount;
    }

    public String getRegularPriceString(OrderingCurrencyHelper currencyHelper) {
        return getPriceForDisplay(mPricingPlan.ChargeAmount, currencyHelper);
    }

    public Float getDiscountedAmount() {
        return DiscountedAmount;
    }

    public String getDiscountedPriceString(OrderingCurrencyHelper currencyHelper) {
        return getPriceForDisplay(DiscountedAmount, currencyHelper);
    }

    public boolean isExternalIndicator() {
        return mPricingPlan.Uv ? true : false;
    }

    public int getPricingPlanId() {
        return mPricingPlan.Id;
    }

    public int getProductId() {
        return mProductId;
    }

    public PricingPlan getPricingPlan() {
        return mPricingPlan;
    }

    public PricingPlanContext getPricingPlanContext() {
        return mPricingPlanContext;
    }

    public void setDiscountedAmount(Float mDiscountedAmount) {
        this.DiscountedAmount = mDiscountedAmount;
    }

    public String getRentalPolicyMessage() {
        return mPricingPlan.isRentalPricingPlan() ? mPricingPlan.RentalPolicyMessage : null;
    }

    public String getPricingPlanCurrency() {
        return mPricingPlan.Currency;
    }

    /**
     * Subscription is tested first, so a subscription plan that also has rental limits is reported
     * as Subscription, not Rent.
     */
    public String getPlanType() {
        if (isSubscriptionPlan())
            return CON_PLAN_TYPE_SUBSCRIPTION;
        else if (mPricingPlan.isRentalPricingPlan())
            return "Rent";
        else return "Buy";
    }

    public boolean isSubscriptionPlan() {
        return mPricingPlan.Subscription;
    }
}
