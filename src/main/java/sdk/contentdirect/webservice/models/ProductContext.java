/*
 * Holds a subscriber's per-product state (entitlement, viewing progress, rental policies and
 * delivery capability actions) in public fields, plus helpers that derive answers from them.
 * Episodic and bundle children are indexed into maps keyed by product id on the first request and
 * cached afterwards, so changes made to the source lists after that call are not seen. Progress
 * helpers combine the stored seconds, the percentage and the completion flag. Capability helpers
 * look for a STREAM or DOWNLOAD action and ask it for a delivery capability id, reading zero as
 * not offered.
 */
package sdk.contentdirect.webservice.models;

import java.util.Date;
import java.util.HashMap;

import sdk.contentdirect.webservice.util.Enumerations;

public class ProductContext {
    public Integer LockerItemId;
    public Integer ProductId;
    public Integer EntitledPricingPlanId;
    public Boolean Expired;
    public boolean ViewingComplete;
    public Date ContentProgressDate;
    public Integer ContentProgressSeconds;
    public Integer ContentProgressPercentage;
    public java.util.List<PurchasedProductPolicy> PurchasePolicies = null;
    public java.util.List<BundleContext> BundleContexts = null;
    public java.util.List<PreviewContext> PreviewContext = null;
    public java.util.List<DeliveryCapabilityActionThumbnail> AvailableDeliveryCapabilityActions = null;
    public Float Rating;
    public java.util.List<MediaContext> MediaContext = null;
    public java.util.List<PricingPlanContext> OrderablePricingPlans = null;
    public PricingPlanContext FeaturedOrderablePricingPlan;
    public java.util.List<Long> ListIds;
    public Date ProcessingDate;
    public Float Balance;
    public Integer CountdownSeconds;
    public java.util.List<ProductContext> EpisodicContext;
    public java.util.List<StringAndStringEntry> ExternalContentUrls;
    public Integer PreFetchSeconds;
    public java.util.List<StringAndIntegerEntry> ExternalDeliveryCapabilities;
    public java.util.List<Integer> NonQualifiedProductIds;
    public Integer ExternalSubscriberProductType;
    public String ExternalSubscriberProductReference;

    /**
     * Caches built from EpisodicContext and BundleContexts; each stays null until its getter finds
     * data, and is never rebuilt once set.
     */
    private HashMap<Integer, ProductContext> mEpisodicContextMap;
    private HashMap<Integer, BundleContext> mBundleContextMap;


    /**
     * Returns null while EpisodicContext is null, and an empty list yields an empty map. A later
     * entry with the same ProductId replaces an earlier one, and a null ProductId becomes the
     * HashMap's null key.
     */
    final HashMap<Integer, ProductContext> getEpisodicContextMap() {
        if (mEpisodicContextMap == null && EpisodicContext != null) {

            mEpisodicContextMap = new HashMap<>();
            for (ProductContext context : EpisodicContext) {
                mEpisodicContextMap.put(context.ProductId, context);
            }
        }

        return mEpisodicContextMap;
    }

    /**
     * Unlike the episodic map, this returns null for an empty list too. It skips bundles that lack
     * a nested ProductContext or ProductId, so the map can hold fewer entries than the list.
     */
    public HashMap<Integer, BundleContext> getBundleContextMap() {
        if (mBundleContextMap == null
                && BundleContexts != null && BundleContexts.size() > 0) {

            mBundleContextMap = new HashMap<>();
            for (BundleContext context : BundleContexts) {
                if (context.ProductContext != null && context.ProductContext.ProductId != null) {
                    mBundleContextMap.put(context.ProductContext.ProductId, context);
                }
            }
        }

        return mBundleContextMap;
    }

    /**
     * A positive entitled pricing plan id means entitled; null, zero or a negative id means not
     * entitled.
     */
    public boolean isEntitled() {
        return EntitledPricingPlanId != null && EntitledPricingPlanId > 0;
    }

    public boolean isUltravioletEntitlement() {
        return ExternalSubscriberProductReference != null;
    }

    /**
     * True when an external reference is present but there is neither a locker item id nor a
     * catalog product id.
     */
    public boolean isUltravioletExternalEntitlement() {
        return isUltravioletEntitlement() && (LockerItemId == null) && (ProductId == null);
    }

    /**
     * Converts watched seconds to whole minutes. When the progress percentage is between 1 and 99,
     * it turns that into the negated count of minutes left; at 0, 100 or null it returns the
     * watched minutes. Below 60 seconds the minute check fails and the raw seconds come back
     * unchanged, so 45 stays 45.
     */
    public Integer calculateTimeViewedMinutes() {

        // calculate how many minutes out of the total runtime
        // that the customer has watched

        Integer timeViewed = ContentProgressSeconds;
        if (timeViewed != null && timeViewed / 60 > 0) {
            timeViewed = timeViewed / 60;

            Integer percentComplete = getProgressPercentage();
            if (percentComplete != null && percentComplete > 0 && percentComplete < 100) {
                // Infers the total runtime from the minutes watched and the percentage. Example:
                // 1800 s gives 30 min, and at 25% the total is 30*100/25 = 120, so the result is
                // -(120 - 30) = -90.
                timeViewed = -(((timeViewed * 100) / percentComplete) - timeViewed);
            }
        }

        return timeViewed;
    }

    /**
     * A completed view reports 100 whatever percentage is stored, and 100 on an incomplete view is
     * reported as null. The first branch fires only when a percentage exists, so a completed view
     * with a null percentage still returns null.
     */
    public Integer getProgressPercentage() {
        if (ViewingComplete && ContentProgressPercentage != null && ContentProgressPercentage != 100) {
            return 100;
        }

        if (!ViewingComplete && ContentProgressPercentage != null && ContentProgressPercentage == 100) {
            return null;
        }

        return ContentProgressPercentage;
    }

    /**
     * A policy qualifies only if it has an expiration date or a remaining access count. A
     * qualifying policy with no action code is returned at once. Otherwise the last qualifying
     * policy whose action code matches the requested type wins, because later matches overwrite
     * earlier ones, and null means none matched.
     */
    public PurchasedProductPolicy locateRentalPurchasedProductPolicy(Enumerations.DeliveryCapabilityActionType deliveryCapabilityActionType) {
        PurchasedProductPolicy policy = null;
        if (PurchasePolicies != null) {
            for (PurchasedProductPolicy purchasePolicy : PurchasePolicies) {
                if (purchasePolicy.ActionCode == null && (purchasePolicy.ExpirationDate != null || purchasePolicy.AccessRequestsRemaining != null)) {
                    return purchasePolicy;
                } else if (purchasePolicy.ActionCode != null && purchasePolicy.ActionCode.equals(deliveryCapabilityActionType.getValue()) && (purchasePolicy.ExpirationDate != null || purchasePolicy.AccessRequestsRemaining != null)) {
                    policy = purchasePolicy;
                }
            }
        }
        return policy;
    }

    /**
     * True when any STREAM action offers an HD capability for phone, tablet or Chromecast; a
     * capability id of 0 means not offered.
     */
    public boolean isHDProduct() {

        if (AvailableDeliveryCapabilityActions == null) {
            return false;
        }

        for (DeliveryCapabilityActionThumbnail dacThumbnail : AvailableDeliveryCapabilityActions) {
            if (dacThumbnail.Code.equals(DeliveryCapabilityActionThumbnail.ACTION_CODE_TYPE.STREAM.getValue())) {
                if (dacThumbnail.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.getValue()) != 0
                        || dacThumbnail.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.getValue()) != 0
                        || dacThumbnail.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.CHROMECAST_HD_VIDEO.getValue()) != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Only the first DOWNLOAD action decides the answer for a phone or tablet device type. For any
     * other device type every action is skipped and the result is false.
     */
    public boolean canDownloadHD(int deviceType) {

        for (DeliveryCapabilityActionThumbnail tmp : AvailableDeliveryCapabilityActions) {

            if (!tmp.Code.equals(DeliveryCapabilityActionThumbnail.ACTION_CODE_TYPE.DOWNLOAD.getValue())) {
                continue;
            }

            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                return tmp.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue()) != 0;
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                return tmp.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue()) != 0;
            }
        }

        return false;
    }

    /**
     * Same rule as canDownloadHD, applied to the first STREAM action and the streaming HD
     * capabilities.
     */
    public boolean canStreamHD(int deviceType) {

        for (DeliveryCapabilityActionThumbnail tmp : AvailableDeliveryCapabilityActions) {

            if (!tmp.Code.equals(DeliveryCapabilityActionThumbnail.ACTION_CODE_TYPE.STREAM.getValue())) {
                continue;
            }

            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                return tmp.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.getValue()) != 0;
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                return tmp.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.getValue()) != 0;
            }
        }

        return false;
    }

    /**
     * Reads only the first STREAM action. A result of 0 means there is no such action, or it has
     * no HD Chromecast capability.
     */
    private int getChromecastHDDCid() {

        for (DeliveryCapabilityActionThumbnail tmp : AvailableDeliveryCapabilityActions) {

            if (tmp.Code.equals(DeliveryCapabilityActionThumbnail.ACTION_CODE_TYPE.STREAM.getValue())) {
                return tmp.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.CHROMECAST_HD_VIDEO.getValue());
            }
        }

        return 0;
    }

    private int getChromecastSDDCid() {

        for (DeliveryCapabilityActionThumbnail tmp : AvailableDeliveryCapabilityActions) {

            if (tmp.Code.equals(DeliveryCapabilityActionThumbnail.ACTION_CODE_TYPE.STREAM.getValue())) {
                return tmp.getDeliveryCapabilityId(Enumerations.DeliveryCapabilityType.CHROMECAST_SD_VIDEO.getValue());
            }
        }

        return 0;
    }

    /**
     * Prefers the HD Chromecast capability id and falls back to SD when HD gives 0; 0 from both
     * means Chromecast is not offered.
     */
    public int getChromecastDCID() {

        int dcId = getChromecastHDDCid();

        if (dcId == 0) {
            dcId = getChromecastSDDCid();
        }

        return dcId;
    }


}
