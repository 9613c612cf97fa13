/*
 * Holds a full pricing plan as returned by the web service and answers where its content can be
 * delivered. Each device and quality query finds the first DeliveryCapabilityAction whose Code
 * matches stream or download. It then finds the first DeliveryCapability in that action whose Code
 * matches the wanted capability type. Found results are cached in private fields on first lookup,
 * but a miss is not cached, so it is searched again on each call. The can methods only test those
 * lookups for null, and isRentalPricingPlan marks the plan as rental when any action carries an
 * access or time limit.
 */
package sdk.contentdirect.webservice.models;

import java.util.List;

import sdk.contentdirect.webservice.util.Enumerations;

public class PricingPlan extends PricingPlanThumbnail {

	public String AdditionalInformationText;
	public String AdditionalInformationURL;
	public List<AdditionalProperty> AdditionalProperties;
	public List<PaymentInstrumentTypeOption> AvailablePaymentInstrumentTypes;
	public List<Integer> ChangePricingPlanIds;
	public boolean Default;
	public List<DeliveryCapabilityAction> DeliveryCapabilityActions;
	public List<ExternalReference> ExternalReferences;
	public boolean Giftable;
	public Integer LicenseExpirationDays;
	public Integer LicenseFirstPlayExpirationDays;
	public List<Integer> PricingPlanIds;
	public Integer ProductId;
	public String RentalPolicyMessage;
	public boolean RequiresCoupon;
	public boolean ShipsFree;
	public boolean Standalone;
	public SubscriptionPolicy SubscriptionPolicy;
	public String TermsAndConditions;
	public boolean UserOnly;
	/**
	 * Lazy caches filled by the getters below; once set, each is kept even if
	 * DeliveryCapabilityActions is later replaced.
	 */
	private DeliveryCapability mPhoneStreamHDDC;
	private DeliveryCapability mPhoneStreamSDDC;
	private DeliveryCapability mTabletStreamHDDC;
	private DeliveryCapability mTabletStreamSDDC;
	private DeliveryCapabilityAction mStreamingAction;
	private DeliveryCapabilityAction mDownloadAction;
	private DeliveryCapability mPhoneDownloadHDDC;
	private DeliveryCapability mPhoneDownloadSDDC;
	private DeliveryCapability mTabletDownloadHDDC;
	private DeliveryCapability mTabletDownloadSDDC;
	private DeliveryCapability mChromecastDC;

	public DeliveryCapabilityAction getStreamingDeliveryCapabilityAction () {
		if (mStreamingAction == null){
			mStreamingAction = getDeliveryCapabilityAction(DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM);
		}

		return mStreamingAction;
	}

	public DeliveryCapabilityAction getDownloadDeliveryCapabilityAction () {
		if (mDownloadAction == null){
			mDownloadAction = getDeliveryCapabilityAction(DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD);
		}

		return mDownloadAction;
	}

	/**
	 * Returns the first action with no Code, which getDeliveryCapabilityAction never matches.
	 * Returns null when the list is null or empty, or when every action has a code.
	 */
	public DeliveryCapabilityAction getAllDeliveryCapabilityAction () {
		if (DeliveryCapabilityActions == null){
			return null;
		}
		else if (DeliveryCapabilityActions.isEmpty()){
			return null;
		}

		else {
			for (DeliveryCapabilityAction action : DeliveryCapabilityActions) {
				if (action.Code == null) {
					return action;
				}
			}
		}
		return null;
	}

	/**
	 * True if any of the four HD capabilities exists; each check may fill its cache as a side
	 * effect.
	 */
	public Boolean isAvailableInHD() {
		return canStreamHDOnPhone() || canStreamHDOnTablet() || canDownloadHDOnPhone() || canDownloadHDOnTablet();
	}

	public boolean canStreamOnPhone() {
		return canStreamHDOnPhone() || canStreamSDOnPhone();
	}

	public DeliveryCapability getPhoneStreamHDDC () {
		if (mPhoneStreamHDDC == null)
			mPhoneStreamHDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM, Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.getValue());

		return mPhoneStreamHDDC;
	}

	public boolean canStreamHDOnPhone() {
		return (getPhoneStreamHDDC() != null);
	}

	public DeliveryCapability getPhoneStreamSDDC () {
		if (mPhoneStreamSDDC == null)
			mPhoneStreamSDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM, Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_STREAMING.getValue());

		return mPhoneStreamSDDC;
	}

	public boolean canStreamSDOnPhone() {
		return getPhoneStreamSDDC() != null;
	}

	public boolean canStreamOnTablet() {
		return canStreamHDOnTablet() || canStreamSDOnTablet();
	}

	public DeliveryCapability getTabletStreamHDDC () {
		if (mTabletStreamHDDC == null)
			mTabletStreamHDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM, Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.getValue());

		return mTabletStreamHDDC;
	}

	public boolean canStreamHDOnTablet() {
		return getTabletStreamHDDC () != null;
	}

	public DeliveryCapability getTabletStreamSDDC () {
		if (mTabletStreamSDDC == null)
			mTabletStreamSDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM, Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_STREAMING.getValue());

		return mTabletStreamSDDC;
	}

	public boolean canStreamSDOnTablet() {
		return getTabletStreamSDDC () != null;
	}

	public boolean canDownloadOnPhone() {
		return canDownloadHDOnPhone() || canDownloadSDOnPhone();
	}

	public DeliveryCapability getPhoneDownloadHDDC () {
		if (mPhoneDownloadHDDC == null)
			mPhoneDownloadHDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD, Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue());

		return mPhoneDownloadHDDC;
	}
	public boolean canDownloadHDOnPhone() {
		return getPhoneDownloadHDDC() != null;
	}

	public DeliveryCapability getPhoneDownloadSDDC () {
		if (mPhoneDownloadSDDC == null)
			mPhoneDownloadSDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD, Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.getValue());

		return mPhoneDownloadSDDC;
	}

    /**
     * Prefers HD and falls back to SD, so the result is null only when the phone has neither
     * download capability; the tablet variant below works the same way.
     */
    public DeliveryCapability getPhoneHighestDownloadDC () {
        if (canDownloadHDOnPhone())
            return getPhoneDownloadHDDC();
        else return getPhoneDownloadSDDC();
    }

    public DeliveryCapability getTabletHighestDownloadDC () {
        if (canDownloadHDOnTablet())
            return getTabletDownloadHDDC();
        else return getTabletDownloadSDDC();
    }

	public boolean canDownloadSDOnPhone() {
		return getPhoneDownloadSDDC() != null;
	}

	public boolean canDownloadOnTablet() {
		return canDownloadHDOnTablet() || canDownloadSDOnTablet();
	}

	public DeliveryCapability getTabletDownloadHDDC () {
		if (mTabletDownloadHDDC == null)
			mTabletDownloadHDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD, Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue());

		return mTabletDownloadHDDC;
	}

	public boolean canDownloadHDOnTablet() {
        return getTabletDownloadHDDC() != null;
	}

	public DeliveryCapability getTabletDownloadSDDC () {
		if (mTabletDownloadSDDC == null)
			mTabletDownloadSDDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.DOWNLOAD, Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.getValue());

		return mTabletDownloadSDDC;
	}

    /**
     * Tries the HD Chromecast stream capability first and only then SD. An SD result is cached in
     * the same field, so later calls return it without trying HD again.
     */
    public DeliveryCapability getChromecastDC () {
        if (mChromecastDC == null)
            mChromecastDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM, Enumerations.DeliveryCapabilityType.CHROMECAST_HD_VIDEO.getValue());
        if (mChromecastDC == null)
            mChromecastDC = getDeliveryCapability (DeliveryCapabilityAction.ACTION_CODE_TYPE.STREAM, Enumerations.DeliveryCapabilityType.CHROMECAST_SD_VIDEO.getValue());

        return mChromecastDC;
    }

	public boolean canDownloadSDOnTablet() {
        return getTabletDownloadSDDC() != null;
	}

	/**
	 * Scans in list order and returns the first action whose Code equals the code type's value,
	 * skipping null actions and null codes. A plan with two actions of the same code only ever
	 * exposes the first.
	 */
	private DeliveryCapabilityAction getDeliveryCapabilityAction(DeliveryCapabilityAction.ACTION_CODE_TYPE actionCodeType){
		if (DeliveryCapabilityActions == null){
			return null;
		}
		else if (DeliveryCapabilityActions.isEmpty()){
			return null;
		}
		else{
			for (DeliveryCapabilityAction action : DeliveryCapabilityActions){
				if (action != null && action.Code != null && action.Code.equals(actionCodeType.getValue())){
					return action;
				}
			}
		}
		return null;
	}

	/**
	 * Searches only the first action matching code, so a capability listed under a later action
	 * with the same code is not found; capability codes are compared with Integer.equals against
	 * deliverType.
	 */
	private DeliveryCapability getDeliveryCapability(DeliveryCapabilityAction.ACTION_CODE_TYPE code, Integer deliverType){
		DeliveryCapabilityAction action = getDeliveryCapabilityAction(code);
		if (action != null){
			// DeliveryCapabilities is iterated without a null check, so a matched action must
			// carry that list.
			for (DeliveryCapability deliveryCapability : action.DeliveryCapabilities){
				if (deliveryCapability.Code.equals(deliverType)){
					return deliveryCapability;
				}
			}
		}
		return null;
	}

	/**
	 * A plan counts as rental when any action, whatever its code, sets MaxAccessCount,
	 * MaxHoursPostInitialAccess, MaxHoursPostPurchase or MaxLicenseCount. For example, one
	 * download action with MaxHoursPostPurchase set to 48 makes the whole plan rental.
	 */
	public boolean isRentalPricingPlan() {

		if (DeliveryCapabilityActions != null && !DeliveryCapabilityActions.isEmpty()){
			for (DeliveryCapabilityAction action : DeliveryCapabilityActions){
				if (action.MaxAccessCount != null ||
					action.MaxHoursPostInitialAccess != null ||
					action.MaxHoursPostPurchase != null ||
					action.MaxLicenseCount != null  ){

					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Null and empty text both count as not configured.
	 */
	public boolean isTermAndConditionConfigured() {
		return (TermsAndConditions != null && !TermsAndConditions.isEmpty());
	}

}
