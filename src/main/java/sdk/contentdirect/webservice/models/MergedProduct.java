/*
 * Combines a product's metadata response with its per-user context response and derives views from
 * the pair: the entitled pricing plan, purchase policies, episodes and bundle children paired with
 * their own contexts, and buy, rent and subscription plan lists with their lowest-priced entries.
 * The constructor copies the context, metadata and channel brand out of the responses only when
 * the base reports it is initialized, and mergeResponses does nothing. The entitled plan, the
 * episode list and the orderable plan list are cached in fields on first use, so those getters do
 * not see later changes to the responses. getOrderablePricingPlanForId only reads the orderable
 * plan cache, so it finds nothing until a buy or rent method has filled it.
 */
package sdk.contentdirect.webservice.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sdk.contentdirect.webservice.message.RetrieveProductContext;
import sdk.contentdirect.webservice.message.RetrieveProductMetadata;
import sdk.contentdirect.webservice.util.Enumerations;

public class MergedProduct extends MergedBase<RetrieveProductMetadata.Response, RetrieveProductContext.Response> {

    /**
     * Set by the constructor and replaceable through setProductContext; getBundleChildren and the
     * getProductContext callers read this field, while the pricing and policy methods read
     * contextResponse.ProductContext directly, so the two can differ after a replacement.
     */
    private ProductContext mProductContext;
    /**
     * Cache filled by locatePurchaseablePlansByType; it stays null when the plan map or the
     * orderable list is null, so the build is retried on the next call.
     */
    private java.util.List<PricetagPlan> mOrderablePricingPlans;
    /**
     * Cache for getEntitledPricingPlan; while it is null the search runs again on every call.
     */
    private PricingPlan mPricingPlan;
    private ProductMetadata mProductMetadata;
    private ChannelBrandThumbnail mChannelBrand;
    private ArrayList<Episode> mEpisodes;

    public MergedProduct(RetrieveProductMetadata.Response metadataResponse, RetrieveProductContext.Response contextResponse) {
        super(metadataResponse, contextResponse);
        // When the base is not initialized these fields stay null, and their getters return null.
        if (isInitialized()) {
            mProductContext = contextResponse.ProductContext;
            mProductMetadata = metadataResponse.Product;
            mChannelBrand = metadataResponse.ChannelBrand;
        }
    }

    @Override
    protected void mergeResponses() {
    }

    public ProductContext getProductContext() {
        return this.mProductContext;
    }

    public ProductMetadata getProductMetadata() {
        return this.mProductMetadata;
    }

    public ChannelBrandThumbnail getChannelBrand() {
        return this.mChannelBrand;
    }

    /**
     * Only when the context says the user is entitled, this looks up EntitledPricingPlanId among
     * the metadata product's PricingPlans; the first plan with an equal Id is cached and returned.
     * An id of 0 skips the search. Example: id 42 with plans 7 and 42 returns plan 42.
     */
    public PricingPlan getEntitledPricingPlan() {
        if (mPricingPlan == null && contextResponse != null && contextResponse.ProductContext != null && contextResponse.ProductContext.isEntitled()) {
            Integer entitledPricingPlanId = contextResponse.ProductContext.EntitledPricingPlanId;
            java.util.List<PricingPlan> pricingPlans = metadataResponse.Product.PricingPlans;
            if (entitledPricingPlanId != 0
                    && pricingPlans != null
                    && !pricingPlans.isEmpty()) {
                for (PricingPlan pricingPlan : pricingPlans) {
                    if (pricingPlan.Id.equals(entitledPricingPlanId)) {
                        mPricingPlan = pricingPlan;
                        break;
                    }
                }
            }
        }
        return mPricingPlan;
    }

    public PurchasedProductPolicy locatePurchasedProductPolicy(Integer actionCode) {
        // Uses the purchase policies from the context response, not the replaceable
        // mProductContext field.
        return locatePurchasedProductPolicy(contextResponse.ProductContext.PurchasePolicies, actionCode);
    }

    /**
     * Keeps scanning after a match, so the last matching policy in the list is returned; a null
     * list or no match gives null.
     */
    public static PurchasedProductPolicy locatePurchasedProductPolicy(java.util.List<PurchasedProductPolicy> purchasedProductPolicies, Integer actionCode) {
        if (purchasedProductPolicies != null) {
            PurchasedProductPolicy currentPolicy = null;
            for (PurchasedProductPolicy policy : purchasedProductPolicies) {
                if (policy.ActionCode == actionCode) {
                    currentPolicy = policy;
                }
            }
            return currentPolicy;
        }
        return null;
    }

    public boolean isEpisodicBundle() {
        return (getProductMetadata() != null && getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue()));
    }

    public java.util.List<Episode> getEpisodes() {
        // The empty list returned here is new on each call and is not cached.
        if (!isInitialized() || !getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue())) {
            return new ArrayList<>();
        }

        if (mEpisodes != null) {
            return mEpisodes;
        }

        // Assigned before filling, so a missing context still leaves an empty list cached for
        // later calls.
        mEpisodes = new ArrayList<>();
        ProductContext context = getProductContext();
        if (context != null) {
            HashMap<Integer, ProductContext> contextMap = context.getEpisodicContextMap();
            if (getProductMetadata() != null && getProductMetadata().BundleChildren != null && !getProductMetadata().BundleChildren.isEmpty()) {
                for (BundleChild bundleChild : getProductMetadata().BundleChildren) {
                    ProductThumbnail productMetadata = getProductMetadata().getReferencedProduct(bundleChild.ProductId);
                    // Episodes are keyed by the child's ProductId; a child with no episodic
                    // context gets an Episode with a null context rather than being dropped.
                    ProductContext productContext = (contextMap != null && contextMap.containsKey(bundleChild.ProductId)) ? contextMap.get(bundleChild.ProductId) : null;
                    mEpisodes.add(new Episode(productMetadata, productContext, bundleChild));
                }
            }
        }

        return mEpisodes;
    }

    /**
     * Only a BUNDLE product yields children; a different structure gives null, as does a bundle
     * with null BundleChildren. Nothing is cached, so each call builds new MergedBundleChild
     * objects.
     */
    public java.util.List<MergedBundleChild> getBundleChildren() {
        java.util.List<MergedBundleChild> children = null;

        // Built from the mProductContext field, so a context given to setProductContext is used
        // here.
        HashMap<Integer, BundleContext> contextMap = mProductContext.getBundleContextMap();
        boolean isBundle = false;
        if ((getProductMetadata() != null && getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.BUNDLE.getValue()))) {
            isBundle = true;
        }

        if (isBundle) {
            if (getProductMetadata().BundleChildren == null) {
                return null;
            }

            children = new ArrayList<>();

            for (BundleChild child : getProductMetadata().BundleChildren) {
                // Null children and children without a ProductId are skipped; the context is then
                // looked up by the referenced thumbnail's Id.
                if (child != null && child.ProductId != null) {
                    ProductThumbnail childMetaData = mProductMetadata.getReferencedProduct(child.ProductId);
                    BundleContext childContext = (childMetaData.Id != null && contextMap != null && contextMap.containsKey(childMetaData.Id)) ? contextMap.get(childMetaData.Id) : null;
                    children.add(new MergedBundleChild(childMetaData, childContext, child));
                }
            }
        }
        return children;
    }

    /**
     * Keeps the bundle children whose isRequiredProduct is true; null when there are no children,
     * including an empty list, otherwise a list that may be empty.
     */
    public java.util.List<MergedBundleChild> getIncludedProducts() {

        java.util.List<MergedBundleChild> includedProducts = null;

        java.util.List<MergedBundleChild> bundleChildren = getBundleChildren();

        if (bundleChildren != null && bundleChildren.size() > 0) {

            includedProducts = new ArrayList<>();

            for (MergedBundleChild bundleChild : bundleChildren) {
                if (bundleChild.isRequiredProduct()) {
                    includedProducts.add(bundleChild);
                }
            }
        }

        return includedProducts;
    }

    /**
     * Unlike getEpisodes, this rebuilds on each call, returns null rather than an empty list when
     * the product is not an episodic bundle, and drops children that have no context or whose
     * context is not entitled.
     */
    public java.util.List<Episode> getEntitledEpisodes() {
        ArrayList<Episode> entitledEpisodes = null;
        if (isInitialized() && (getProductContext() != null && getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue()))) {

            entitledEpisodes = new ArrayList<>();

            HashMap<Integer, ProductContext> contextMap = getProductContext().getEpisodicContextMap();

            for (BundleChild bundleChild : getProductMetadata().BundleChildren) {
                ProductThumbnail productMetadata = getProductMetadata().getReferencedProduct(bundleChild.ProductId);
                if (contextMap != null && contextMap.containsKey(bundleChild.ProductId)) {
                    ProductContext productContext = contextMap.get(bundleChild.ProductId);
                    if (productContext.isEntitled()) {
                        entitledEpisodes.add(new Episode(productMetadata, productContext, bundleChild));
                    }
                }
            }
        }
        return entitledEpisodes;
    }

    /******************
     * Price Related Methods
     */

    public boolean doesEntitledPricingPlanExist() {
        // Triggers the cached entitled-plan lookup.
        return (getEntitledPricingPlan() != null);
    }

    public Date locateDownloadExpirationInfo() {
        // The download expiration comes from the rental policy lookup, so a policy with no
        // ActionCode takes precedence over a download-specific one.
        PurchasedProductPolicy currentPolicy = locateRentalPurchasedProductPolicy(Enumerations.DeliveryCapabilityActionType.DOWNLOAD);
        if (currentPolicy != null && currentPolicy.ExpirationDate != null) {
            return currentPolicy.ExpirationDate;
        } else {
            return null;
        }
    }

    /**
     * A policy counts only when it has an ExpirationDate or AccessRequestsRemaining. A counting
     * policy with no ActionCode is returned at once; otherwise the last counting policy whose
     * ActionCode equals the action's value wins. Example: a download policy with an expiration
     * followed by an action-less policy with 3 requests left returns the action-less one.
     */
    public PurchasedProductPolicy locateRentalPurchasedProductPolicy(Enumerations.DeliveryCapabilityActionType actionType) {

        if (contextResponse.ProductContext == null) {
            return null;
        }

        java.util.List<PurchasedProductPolicy> purchasedProductPolicies = contextResponse.ProductContext.PurchasePolicies;
        PurchasedProductPolicy currentPolicy = null;
        if (purchasedProductPolicies != null) {
            for (PurchasedProductPolicy policy : purchasedProductPolicies) {
                if (policy.ActionCode == null && (policy.ExpirationDate != null || policy.AccessRequestsRemaining != null)) {
                    return policy;
                } else if (policy.ActionCode != null && policy.ActionCode.equals(actionType.getValue()) && (policy.ExpirationDate != null || policy.AccessRequestsRemaining != null)) {
                    currentPolicy = policy;
                }
            }
        }
        return currentPolicy;
    }

    /**
     * Joins each orderable PricingPlanContext with the product's plan of the same Id and wraps the
     * pair with the product Id. The discount is applied only when the wrapped plan exists and the
     * discount is strictly below ChargeAmount: 3.99 against 4.99 is set, while 4.99 against 4.99
     * is not. Gives null when the plan map or the orderable list is null.
     */
    private java.util.List<PricetagPlan> locatePurchaseablePlans() {
        Map<Integer, PricingPlan> contentDirectPlans = null;
        contentDirectPlans = metadataResponse.Product.getPricingPlansMap();

        java.util.List<PricingPlanContext> orderablePricingPlans = contextResponse.ProductContext.OrderablePricingPlans;

        if (contentDirectPlans != null && orderablePricingPlans != null) {

            java.util.List<PricetagPlan> plans = new ArrayList<>();

            for (PricingPlanContext planContext : orderablePricingPlans) {
                PricingPlan plan = contentDirectPlans.get(planContext.Id);

                PricetagPlan priceTagPlan = new PricetagPlan(plan, getProductMetadata().Id, planContext);

                if (planContext.DiscountedAmount != null && priceTagPlan.getPricingPlan() != null && planContext.DiscountedAmount < priceTagPlan.getPricingPlan().ChargeAmount) {
                    priceTagPlan.setDiscountedAmount(planContext.DiscountedAmount);
                }
                plans.add(priceTagPlan);
            }
            return plans;
        }
        return null;
    }


    public java.util.List<PricetagPlan> getPurchaseablePlans() {
        return locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.BUY);
    }

    public java.util.List<PricetagPlan> getRentalPlans() {
        return locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.RENT);
    }

    public PricetagPlan getCheapestPurchaseablePricingPlan() {
        java.util.List<PricetagPlan> plans = locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.BUY);
        return locateLowestPricedPlanInList(plans);
    }

    public PricetagPlan getCheapestRentalPricingPlan() {
        java.util.List<PricetagPlan> plans = locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum.RENT);
        return locateLowestPricedPlanInList(plans);
    }

    public java.util.List<PricetagPlan> getSubscriptionPlans() {
        return locateSubscriptionPlans();
    }

    /**
     * Searches only the cached orderable plans, so it returns null until getPurchaseablePlans,
     * getRentalPlans or a cheapest-plan method has run.
     */
    public PricingPlan getOrderablePricingPlanForId(Integer id) {
        if (id == null || mOrderablePricingPlans == null) {
            return null;
        }

        for (PricetagPlan plan : mOrderablePricingPlans) {
            if (plan.getPricingPlan().Id.equals(id)) {
                return plan.getPricingPlan();
            }
        }
        return null;
    }

    /**
     * Reads the context response on every call, compares int values, and returns the first context
     * whose Id matches.
     */
    public PricingPlanContext getPricingPlanContextForPricingPlanId(Integer id){
        java.util.List<PricingPlanContext> orderablePricingPlans = contextResponse.ProductContext.OrderablePricingPlans;
        PricingPlanContext pricingPlan = null;

        if (id == null || orderablePricingPlans == null) {
            return null;
        }

        for (PricingPlanContext pricingPlanContext : orderablePricingPlans) {
            if (pricingPlanContext.Id.intValue() == id.intValue()) {
                pricingPlan = pricingPlanContext;
                break;
            }
        }
        return pricingPlan;
    }


    /**
     * Fills the cache on the first call, then splits the cached plans by isRentalPricingPlan: BUY
     * keeps non-rental plans and RENT keeps rental plans, and any other type gets an empty list.
     * Each call returns a new list.
     */
    private java.util.List<PricetagPlan> locatePurchaseablePlansByType(Enumerations.PurchaseTypeEnum purchaseType) {
        if (mOrderablePricingPlans == null) {
            mOrderablePricingPlans = locatePurchaseablePlans();
        }

        if (mOrderablePricingPlans == null) {
            return null;
        }

        java.util.List<PricetagPlan> filteredPlans = new ArrayList<>();

        for (PricetagPlan plan : mOrderablePricingPlans) {
            boolean isRentalType = plan.getPricingPlan().isRentalPricingPlan();

            if (purchaseType == Enumerations.PurchaseTypeEnum.BUY && !isRentalType) {
                filteredPlans.add(plan);
            } else if (purchaseType == Enumerations.PurchaseTypeEnum.RENT && isRentalType) {
                filteredPlans.add(plan);
            }
        }

        return filteredPlans;
    }

    /**
     * Starts from the first plan and replaces it only on a strictly lower price, so ties keep the
     * earliest plan. Example: prices 5.0, 3.0, 3.0 return the second plan.
     */
    private PricetagPlan locateLowestPricedPlanInList(java.util.List<PricetagPlan> plans) {
        if (plans == null || plans.isEmpty()) {
            return null;
        }

        PricetagPlan cheapestPlan = plans.get(0);
        float lowestCost = plans.get(0).getLowestPricePoint();

        for (PricetagPlan plan : plans) {
            if (plan.getLowestPricePoint() < lowestCost) {
                cheapestPlan = plan;
                lowestCost = plan.getLowestPricePoint();
            }
        }
        return cheapestPlan;
    }


    public String getProductExternalReference(String externalIdentifier) {

        if (externalIdentifier != null && metadataResponse != null && metadataResponse.Product != null &&
                metadataResponse.Product.ExternalReferences != null) {
            for (ExternalReference reference : metadataResponse.Product.ExternalReferences) {
                // Matching ignores case and trims only the argument; the first matching reference
                // wins.
                if (reference.ExternalId.equalsIgnoreCase(externalIdentifier.trim())) {
                    return reference.Value;
                }
            }
        }

        return null;
    }

    public boolean isSeries() {
        // isSeason uses the same structure test as isEpisodicBundle.
        return getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.SERIES_CONTAINER.getValue());
    }

    public boolean isSeason() {
        return getProductMetadata().StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue());
    }


    /**
     * Keeps the children whose StructureType is EPISODIC_BUNDLE, in BundleChildren order, with
     * each one's thumbnail taken from the referenced-products map by ProductId; when either source
     * is empty the list is empty.
     */
    public java.util.List<ProductThumbnail> getAllSeasonsFromSeries() {

        java.util.List<ProductThumbnail> seasons = new ArrayList<>();

        Map<Integer, ProductThumbnail> thumbnailMap = getProductMetadata().getReferencedProductsMap();

        if (getProductMetadata().BundleChildren != null && !getProductMetadata().BundleChildren.isEmpty() && thumbnailMap != null && !thumbnailMap.isEmpty()) {
            for (BundleChild child : getProductMetadata().BundleChildren) {
                if (child.StructureType.equals(Enumerations.ProductStructureType.EPISODIC_BUNDLE.getValue())) {
                    seasons.add(thumbnailMap.get(child.ProductId));
                }
            }
        }

        return seasons;
    }

    /**
     * Picks the season with the highest SeasonNumber. The comparison is strictly greater than a
     * running value that starts at 0, so ties keep the first season and a season numbered 0 or
     * below is never picked. Example: 1, 3, 3 returns the first season 3; no seasons returns null.
     */
    public ProductThumbnail getLatestSeasonOfASeries() {

        int previous = 0;
        ProductThumbnail seasonToReturn = null;

        java.util.List<ProductThumbnail> seasons = getAllSeasonsFromSeries();

        for (ProductThumbnail season : seasons) {
            if (season.SeasonNumber > previous) {
                previous = season.SeasonNumber;
                seasonToReturn = season;
            }
        }

        return seasonToReturn;
    }

    /**
     * Replaces only the field: getProductContext and its callers getEpisodes (unless already
     * cached), getEntitledEpisodes and getBundleChildren see the new context, while the pricing
     * and policy methods keep reading contextResponse.
     */
    public void setProductContext(ProductContext productContext) {
        mProductContext = productContext;
    }

    public boolean isPartOfSeriesOrSeason() {
        return mProductMetadata.SeasonId != null || mProductMetadata.SeriesId != null;
    }

    /**
     * Returns the product Id of the first entitled episode with the given EpisodeNumber, or null
     * when none matches.
     */
    public Integer getEntitledProductIdByEpisodeNumber(int episodeNumber) {

        java.util.List<Episode> entitledEpisodes = getEntitledEpisodes();

        if (entitledEpisodes != null && !entitledEpisodes.isEmpty()) {
            for (Episode episode : entitledEpisodes) {
                if (episode.getProduct().EpisodeNumber == episodeNumber) {
                    return episode.getProduct().Id;
                }
            }
        }

        return null;
    }

    /**
     * Works like locatePurchaseablePlans but keeps only plans flagged Subscription and applies no
     * discount. The result is not cached, and null inputs give null up front.
     */
    private java.util.List<PricetagPlan> locateSubscriptionPlans() {
        Map<Integer, PricingPlan> contentDirectPlans = null;

        if (metadataResponse == null || metadataResponse.Product == null || contextResponse == null || contextResponse.ProductContext == null) {
            return null;
        }

        contentDirectPlans = metadataResponse.Product.getPricingPlansMap();
        java.util.List<PricingPlanContext> orderablePricingPlans = contextResponse.ProductContext.OrderablePricingPlans;

        if (contentDirectPlans != null && orderablePricingPlans != null) {

            java.util.List<PricetagPlan> plans = new ArrayList<>();

            for (PricingPlanContext planContext : orderablePricingPlans) {
                if (contentDirectPlans.get(planContext.Id) != null && contentDirectPlans.get(planContext.Id).Subscription) {
                    plans.add(new PricetagPlan(contentDirectPlans.get(planContext.Id), getProductMetadata().Id, planContext));
                }
            }
            return plans;

        } else {
            return null;
        }

    }
}
