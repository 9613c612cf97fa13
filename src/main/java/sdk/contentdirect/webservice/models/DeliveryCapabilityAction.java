package sdk.contentdirect.webservice.models;

import java.util.List;

import sdk.contentdirect.webservice.util.Enumerations;

/**
 * Class contains all information regarding a delivery capability action resource.
 */
public class DeliveryCapabilityAction {
    /**
     * The action code.
     */
    public Integer Code;

    /**
     * The delivery capabilities of this action code.
     */
    public List<DeliveryCapability> DeliveryCapabilities;

    /**
     * Gets or sets the maximum access count.
     */
    public Integer MaxAccessCount;

    /**
     * Gets or sets the maximum limit of numbers of hours post initial access the pass can still be used.
     */
    public Integer MaxHoursPostInitialAccess;

    /**
     * Gets or sets the maximum limit of numbers of hours post purchase the pass can still be used.
     */
    public Integer MaxHoursPostPurchase;

    /**
     * Gets or sets the maximum license count.
     */
    public Integer MaxLicenseCount;

    /**
     * The name of this object.
     */
    public String Name;

    /**
     * ALL has no code, so getValue returns null. Unboxing that into an int throws
     * NullPointerException, so check for null first.
     */
    public enum ACTION_CODE_TYPE {

        STREAM(20),
        DOWNLOAD(1),
        ALL(null);

        private final Integer value;

        ACTION_CODE_TYPE(Integer value) {
            this.value = value;
        }

        public Integer getValue() {
            return this.value;
        }
    }

    /**
     * The Download HD delivery capability
     */
    private DeliveryCapability mDownloadHDDC;

    /**
     * The Download SD delivery capability
     */
    private DeliveryCapability mDownloadSDDC;

    /**
     * The Streaming HD delivery capability
     */
    private DeliveryCapability mStreamingHDDC;

    /**
     * The Streaming SD delivery capability
     */
    private DeliveryCapability mStreamingSDDC;

    /**
     * The Streaming delivery capability
     */
    private DeliveryCapability mStreamingDC;

    /**
     * The Download delivery capability
     */
    private DeliveryCapability mDownloadDC;

    /**
     * Method to retrieve delivery capability for the passed in delivery capability code
     *
     * @param type Integer representative of a delivery capability
     * @return Delivery capability
     */
    private DeliveryCapability getDeliveryCapability(int type) {
        DeliveryCapability deliveryCapability = null;

        for (DeliveryCapability deliveryCap : DeliveryCapabilities)
            if (deliveryCap.Code != null && deliveryCap.Code == type)
                deliveryCapability = deliveryCap;

        return deliveryCapability;
    }

    /**
     * Method to get the HD Download delivery capability from the list of delivery capabilities for a
     * specific device type.
     *
     * @param deviceType int representation of device type
     * @return Delivery capability for a device type
     */
    public DeliveryCapability getDownloadHDDCId(int deviceType) {

        // Cached after the first non-null result, so later calls return it whatever deviceType
        // they pass. A null result is not cached, so the lookup repeats.
        if (mDownloadHDDC == null) {

            // Only the phone and tablet device types have a mapping; any other type yields null.
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mDownloadHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_DOWNLOAD.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mDownloadHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_DOWNLOAD.getValue());
            } else {
                mDownloadHDDC = null;
            }
        }
        return mDownloadHDDC;
    }

    /**
     * Method to get the SD Download delivery capability from the list of delivery capabilities for a
     * specific device type.
     *
     * @param deviceType int representation of device type
     * @return Delivery capability for a device type
     */
    public DeliveryCapability getDownloadSDDC(int deviceType) {
        // Same caching rule as getDownloadHDDCId: the first non-null result is returned for every
        // later deviceType.
        if (mDownloadSDDC == null) {
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mDownloadSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_DOWNLOAD.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mDownloadSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_DOWNLOAD.getValue());
            } else {
                mDownloadSDDC = null;
            }
        }
        return mDownloadSDDC;
    }

    /**
     * Method to get the HD Streaming delivery capability from the list of delivery capabilities for a
     * specific device type.
     *
     * @param deviceType int representation of device type
     * @return Delivery capability for a device type
     */
    public DeliveryCapability getStreamingHDDC(int deviceType) {
        // Same caching rule: the first non-null result is returned for every later deviceType.
        if (mStreamingHDDC == null) {
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mStreamingHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_HD_VIDEO_STREAMING.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mStreamingHDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_HD_VIDEO_STREAMING.getValue());
            } else {
                mStreamingHDDC = null;
            }
        }
        return mStreamingHDDC;
    }

    /**
     * Method to get the SD Streaming delivery capability from the list of delivery capabilities for a
     * specific device type.
     *
     * @param deviceType int representation of device type
     * @return Delivery capability for a device type
     */
    public DeliveryCapability getStreamingSDDC(int deviceType) {
        // Same caching rule: the first non-null result is returned for every later deviceType.
        if (mStreamingSDDC == null) {
            if (deviceType == Enumerations.DeviceType.ANDROID_PHONE.getValue()) {
                mStreamingSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_PHONE_SD_VIDEO_STREAMING.getValue());
            } else if (deviceType == Enumerations.DeviceType.ANDROID_TABLET.getValue()) {
                mStreamingSDDC = getDeliveryCapability(Enumerations.DeliveryCapabilityType.ANDROID_TABLET_SD_VIDEO_STREAMING.getValue());
            } else {
                mStreamingSDDC = null;
            }
        }
        return mStreamingSDDC;
    }

    /**
     * Method to get the Streaming delivery capability from the list of delivery capabilities for a
     * specific device type. Defaults to HD if available, otherwise SD.
     *
     * @param deviceType int representation of device type
     * @return Delivery capability for a device type
     */
    public DeliveryCapability getStreamingDC(int deviceType) {

        // Prefers HD and falls back to SD. Once set, the combined result is kept for every later
        // call. For example, a first call for a phone fixes the answer returned for later tablet
        // calls.
        if (mStreamingDC == null) {
            mStreamingDC = getStreamingHDDC(deviceType);

            if (mStreamingDC == null) {
                mStreamingDC = getStreamingSDDC(deviceType);
            }
        }
        return mStreamingDC;
    }

    /**
     * Method to get the Download delivery capability from the list of delivery capabilities for a
     * specific device type. Defaults to HD if available, otherwise SD.
     *
     * @param deviceType int representation of device type
     * @return Delivery capability for a device type
     */
    public DeliveryCapability getDownloadDC(int deviceType) {

        // Same HD-first, SD-fallback rule and caching as getStreamingDC, applied to the download
        // capabilities.
        if (mDownloadDC == null) {
            mDownloadDC = getDownloadHDDCId(deviceType);

            if (mDownloadDC == null) {
                mDownloadDC = getDownloadSDDC(deviceType);
            }
        }
        return mDownloadDC;
    }


}
