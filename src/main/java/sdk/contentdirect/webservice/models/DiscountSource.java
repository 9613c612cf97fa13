/*
 * Maps each discount origin to a fixed Integer code, read through getValue; constants are listed
 * alphabetically, not by code.
 */
package sdk.contentdirect.webservice.models;

public enum DiscountSource
{
    Coupon(2),
    Discretionary(4),
    EpisodicPurchaseDiscount(8),
    Global(3),
    InstantDiscount(6),
    PricingPlan(1),
    ProductPurchase(5),
    QuantityDiscount(7);

    private final Integer value;
    DiscountSource(Integer value)
    {
        this.value = value;
    }
    public final Integer getValue()
    {
        return this.value;
    }
}
