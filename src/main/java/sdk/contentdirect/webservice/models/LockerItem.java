/*
 * A locker entry that ties together bundle, product, pricing plan and context data, and sorts it
 * into UV entitlement kinds. An item counts as external when its context has an external
 * subscriber product reference but its product has no id. The crossfill and external checks split
 * UV items by whether a real product id is present.
 */
package sdk.contentdirect.webservice.models;

import java.util.Date;

public class LockerItem
{
    public Integer BundleId; //Id of the parent bundle
    public Date Created;
    public String ExternalReference;
    public String ExternalSkuId;
    public Integer Id;
    public Date Modified;
    public PricingPlanThumbnail PricingPlan;
    public ProductThumbnail Product;
    public ProductContext ProductContext;
    public boolean Shared;

    private boolean hasProductId()
    {
        // An id of zero is treated the same as a missing id.
        return (Product != null && Product.Id != null && !Product.Id.equals(0));
    }

    public boolean itemIsExternal()
    {
        // Both Product and ProductContext must be present, so a null Product gives false even when
        // an external reference exists.
        if (ProductContext != null &&
            Product != null &&
            ProductContext.ExternalSubscriberProductReference != null &&
            Product.Id == null)
        {
            return true;
        }
        return false;
    }

    public boolean isUVEntitled()
    {
        if (this.PricingPlan != null)
        {
            // Without a pricing plan, only the external check can make the item UV entitled.
            return itemIsExternal() || this.PricingPlan.Uv;
        }
        else
        {
            return itemIsExternal();
        }
    }


    public boolean isUltravioletCrossfillEntitlement()
    {
        // Crossfill and external entitlement differ only in hasProductId, so for a UV item with no
        // LockerItemId exactly one of the two holds.
        return isUVEntitled() && ProductContext.LockerItemId == null && hasProductId();
    }

    public boolean isUltravioletExternalEntitlement()
    {
        return isUVEntitled() && ProductContext.LockerItemId == null && !hasProductId();
    }

    @Override
    public String toString()
    {
        // Only the identifying fields are printed; the nested thumbnails and context are left out.
        final StringBuilder sb = new StringBuilder("LockerItem{");
        sb.append("BundleId=").append(BundleId);
        sb.append(", Created=").append(Created);
        sb.append(", ExternalReference='").append(ExternalReference).append('\'');
        sb.append(", ExternalSkuId='").append(ExternalSkuId).append('\'');
        sb.append(", Id=").append(Id);
        sb.append('}');
        return sb.toString();
    }

}
