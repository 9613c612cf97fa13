package sdk.contentdirect.webservice.models;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import sdk.contentdirect.common.utilities.ListUtil;

/**
 * Wraps one episode's product, its per-user context and the bundle entry that holds its pricing
 * plans. Delivery checks look only at the context's entitled plan.
 */
public class Episode
{
    private ProductThumbnail mProduct;
    private ProductContext mContext;
    private BundleChild mBundleChild;
    private PricingPlan mEntitledPricingPlan;

    /**
     * Construct an episode based on the provided domain objects
     * @param product
     * @param context
     * @param bundleChild
     */
    public Episode(ProductThumbnail product, ProductContext context, BundleChild bundleChild)
    {
        this.mProduct = product;
        this.mContext = context;
        this.mBundleChild = bundleChild;
    }

    /**
     * Gets the ProductThumbnail domain object associated with this episode.
     * @return
     */
    public ProductThumbnail getProduct()
    {
        return this.mProduct;
    }

    /**
     * Gets the ProductContext domain object associated with this episode.
     * @return
     */
    public ProductContext getContext()
    {
        return this.mContext;
    }

    /**
     * Gets the BundleChild domain object associated with this episode
     * @return
     */
    public BundleChild getBundleChild()
    {
        return this.mBundleChild;
    }

    public void updateProductContext(ProductContext newContext)
    {
        mContext = newContext;
    }

    /**
     * Checks the episode to see if it may be downloaded
     * @return
     */
    public boolean canDownload(int pricingPlanId)
    {
        // The action is found on the entitled pricing plan, not on pricingPlanId. pricingPlanId is
        // only passed on to getDownloadDC.
        DeliveryCapabilityAction action = this.checkDCForActionCode(pricingPlanId, DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD.getValue());
        return action != null && action.getDownloadDC(pricingPlanId) != null;
    }

    /**
     * Checks the episode to see if it may be streamed
     * @return
     */
    public boolean canStream(int pricingPlanId)
    {
        DeliveryCapabilityAction action = this.checkDCForActionCode(pricingPlanId, DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM.getValue());
        return action != null && action.getStreamingDC(pricingPlanId) != null;
    }

    private DeliveryCapabilityAction checkDCForActionCode(int pricingPlanId, int actionCode)
    {
        // Without a product or a context there is no entitlement to check, so both capability
        // checks report false.
        if ( getProduct() == null || getContext() == null )
        {
            return null;
        }

        // Called for its side effect of filling mEntitledPricingPlan, which the next line reads.
        this.getEntitledPricingPlan();
        return getDeliveryCapabilityAction(mEntitledPricingPlan, actionCode);
    }

    public PricingPlan getEntitledPricingPlan()
    {
        // The context must be non-null. A found plan is cached, while a null lookup result is
        // retried on every call.
        if ( mEntitledPricingPlan == null && getContext().EntitledPricingPlanId != null )
        {
            mEntitledPricingPlan = getPricingPlan(getContext().EntitledPricingPlanId);

        }
        return mEntitledPricingPlan;
    }

    private DeliveryCapabilityAction getDeliveryCapabilityAction(PricingPlan plan, Integer actionType)
    {
        DeliveryCapabilityAction downloadAction = null;

        if (plan != null && plan.DeliveryCapabilityActions != null)
        {
            for (DeliveryCapabilityAction dca : plan.DeliveryCapabilityActions)
            {
                if (dca.Code == actionType)
                {
                    downloadAction = dca;
                    break;
                }
            }
        }

        return downloadAction;
    }

    /**
     * Gets the specified PricingPlan from this episode's BundleChild domain object
     * @param pricingPlanId
     * @return
     */
    private PricingPlan getPricingPlan(int pricingPlanId)
    {
        // Returns the first plan with a matching Id. Returns null when the bundle child is
        // missing, has no plans or has no match.
        PricingPlan result = null;
        if (mBundleChild != null && !ListUtil.isNullOrEmpty(mBundleChild.PricingPlans))
        {
            for (PricingPlan plan : mBundleChild.PricingPlans)
            {
                if (plan.Id == pricingPlanId)
                {
                    result = plan;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Sorts the given list in place and returns that same list.
     */
    public static java.util.List<Episode> sortEpisodeListAscending(java.util.List<Episode> list)
    {
        Collections.sort(list, new EpisodeComparator());
        return list;
    }


    public static class EpisodeComparator implements Comparator<Episode>
    {
        /**sorts in ascending order always**/
        @Override
        public int compare(Episode episode1, Episode episode2)
        {
            // Orders episodes by their product's EpisodeNumber, so every episode needs a non-null
            // product.
            if (episode1.getProduct().EpisodeNumber > episode2.getProduct().EpisodeNumber)
            {
                return 1;
            }
            if (episode1.getProduct().EpisodeNumber < episode2.getProduct().EpisodeNumber)
            {
                return -1;
            }
            return 0;
        }
    }
}
