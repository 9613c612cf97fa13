/*
 * Models a list code item whose AdditionalProperties key/value pairs are flattened into
 * AdditionalPropertyMap by convertToMap. Each of the two inner subclasses takes an existing Code,
 * copies its public fields, builds the map and pulls named settings from it into private strings.
 * Their getters return those strings raw, parse them as booleans or integers, or, for the upgrade
 * code, map them to a cached upgrade action. Because the subclasses are non-static inner classes,
 * creating one needs an enclosing Code instance.
 */
package sdk.contentdirect.webservice.models;

import java.util.HashMap;
import java.util.List;

import sdk.contentdirect.webservice.util.Enumerations;

/**
 * Class contains information and details for a list code item.
 */
public class Code {

    /**
     * The additional properties.
     */
    public List<AdditionalProperty> AdditionalProperties;

    /**
     * Null until convertToMap runs; both subclass constructors call it themselves.
     */
    public HashMap<String, String> AdditionalPropertyMap;

    /**
     * True if this is the default code.
     */
    public boolean Default;

    /**
     * List code description.
     */
    public String Description;

    /**
     * Identifier for list code.
     */
    public String Name;

    /**
     * List code value.
     */
    public String Value;

    /**
     * Builds a new map on every call, replacing any earlier one; if two properties share a Key the
     * later one wins, and AdditionalProperties must not be null.
     */
    public void convertToMap() {
        AdditionalPropertyMap = new HashMap<>();
        for (AdditionalProperty item : AdditionalProperties) {
            AdditionalPropertyMap.put(item.Key, item.Value);
        }
    }

    /**
     * Code item for device version custom application settings.
     */
    public class DeviceVersionUpgradeCode extends Code {

        private String mApplicationType, mVersionCode, mAction;
        private Enumerations.UpgradeActionEnum mActionEnum;

        /**
         * Copies the source code's fields rather than wrapping it; the AdditionalProperties list
         * itself is shared by reference with the source.
         */
        public DeviceVersionUpgradeCode(Code code) {
            AdditionalProperties = code.AdditionalProperties;
            Default = code.Default;
            Description = code.Description;
            Name = code.Name;
            Value = code.Value;
            // The map has to be built before the three lookups below; a key absent from the
            // properties leaves its field null.
            convertToMap();
            mApplicationType = AdditionalPropertyMap.get("application_type");
            mVersionCode = AdditionalPropertyMap.get("version");
            mAction = AdditionalPropertyMap.get("upgrade_type");

        }

        /**
         * Property Getter
         *
         * @return The optional action for the upgrade.
         */
        public Enumerations.UpgradeActionEnum getAction() {

            // Only the AN application type has an action and any other type gives null;
            // application_type must be present because it is dereferenced here.
            if (!mApplicationType.equals("AN")) {
                return null;
            }
            // The action is derived once and cached; for example upgrade_type "force" gives FORCE
            // because the match ignores case, while "Later" or any other text gives NONE.
            if (mActionEnum == null) {
                if (mAction.equalsIgnoreCase("Force")) {
                    mActionEnum = Enumerations.UpgradeActionEnum.FORCE;
                } else if (mAction.equalsIgnoreCase("Prompt")) {
                    mActionEnum = Enumerations.UpgradeActionEnum.PROMPT;
                } else { //no action
                    mActionEnum = Enumerations.UpgradeActionEnum.NONE;
                }
            }
            return mActionEnum;
        }

        public String getApplicationType() {
            return mApplicationType;
        }

        public String getVersionCode() {
            return mVersionCode;
        }


    }

    /**
     * Unlike the upgrade code it derives no enum; it only exposes the settings copied out of the
     * map.
     */
    public class DeviceApplicationSettingCode extends Code {

        private String mDeviceVersion, mDeviceType, mServiceDomain, mSystemId,
                mDistributionChannelId, enableCDLocker, enableUVLocker,
                enableRedemption, enableDownload, enableBrowseSearch,
                enableOrdering, enableStoreFrontPages, enableCFF,
                dashboardPage, forceLogin, enableFacebookLogin,enableManifestDownload,
                enableSideLoadedCFF,validateEntitlementIntervalMinutes,playerRewindSeconds,
                supportedLocales,disable_hd_playback, streamingSessionValidationIntervalMinutes;

        /**
         * Reads each setting by its fixed property key; an absent key leaves the field null, which
         * the boolean getters read as false and the integer getters cannot parse.
         */
        public DeviceApplicationSettingCode(Code code) {
            AdditionalProperties = code.AdditionalProperties;
            Default = code.Default;
            Description = code.Description;
            Name = code.Name;
            Value = code.Value;
            convertToMap();
            mDeviceVersion = AdditionalPropertyMap.get("device_version");
            mDeviceType = AdditionalPropertyMap.get("device_type");
            mServiceDomain = AdditionalPropertyMap.get("service_domain_override");
            mSystemId = AdditionalPropertyMap.get("system_id_override");
            mDistributionChannelId = AdditionalPropertyMap.get("distribution_channel_id_override");
            enableCDLocker = AdditionalPropertyMap.get("enable_cd_locker");
            enableUVLocker = AdditionalPropertyMap.get("enable_uv_locker");
            enableRedemption = AdditionalPropertyMap.get("enable_redemption");
            enableDownload = AdditionalPropertyMap.get("enable_download");
            enableBrowseSearch = AdditionalPropertyMap.get("enable_browse_search");
            enableOrdering = AdditionalPropertyMap.get("enable_ordering");
            enableStoreFrontPages = AdditionalPropertyMap.get("enable_storefront_pages");
            enableCFF = AdditionalPropertyMap.get("enable_cff");
            dashboardPage = AdditionalPropertyMap.get("dashboard_page");
            forceLogin = AdditionalPropertyMap.get("force_login");
            enableFacebookLogin = AdditionalPropertyMap.get("enable_facebook_login");
            enableManifestDownload = AdditionalPropertyMap.get("enable_manifest_download");
            enableSideLoadedCFF = AdditionalPropertyMap.get("enable_side_loaded_cff_for_streams");
            validateEntitlementIntervalMinutes = AdditionalPropertyMap.get("validate_entitlement_interval_minutes");
            playerRewindSeconds = AdditionalPropertyMap.get("player_rewind_seconds");
            supportedLocales = AdditionalPropertyMap.get("supported_languages");
            disable_hd_playback = AdditionalPropertyMap.get("disable_hd_playback");
            streamingSessionValidationIntervalMinutes = AdditionalPropertyMap.get("streaming_session_validation_interval_minutes");
        }

        public String getmDeviceVersion() {
            return mDeviceVersion;
        }

        public String getmDeviceType() {
            return mDeviceType;
        }

        public String getmServiceDomain() {
            return mServiceDomain;
        }

        public String getmSystemId() {
            return mSystemId;
        }

        public String getmDistributionChannelId() {
            return mDistributionChannelId;
        }

        /**
         * Boolean.parseBoolean is true only for "true" in any case, so "TRUE" gives true while
         * "yes", "1" or a missing value give false.
         */
        public boolean getEnableCDLocker() {
            return Boolean.parseBoolean(enableCDLocker);
        }

        public boolean getEnableUVLocker() {
            return Boolean.parseBoolean(enableUVLocker);
        }

        public boolean getEnableRedemption() {
            return Boolean.parseBoolean(enableRedemption);
        }

        public boolean getEnableDownload() {
            return Boolean.parseBoolean(enableDownload);
        }

        public boolean getEnableBrowseSearch() {
            return Boolean.parseBoolean(enableBrowseSearch);
        }

        public boolean getEnableOrdering() {
            return Boolean.parseBoolean(enableOrdering);
        }

        public boolean getEnableStoreFrontPages() {
            return Boolean.parseBoolean(enableStoreFrontPages);
        }

        public boolean getEnableCFF() {
            return Boolean.parseBoolean(enableCFF);
        }

        public String getDashboardPage() {
            return dashboardPage;
        }

        public boolean getForceLogin() {
            return Boolean.parseBoolean(forceLogin);
        }

        public boolean getEnableFacebookLogin() {
            return Boolean.parseBoolean(enableFacebookLogin);
        }

        public boolean getEnableManifestDownload() {
            return Boolean.parseBoolean(enableManifestDownload);
        }

        public boolean getEnableSideLoadedCFF() {
            return Boolean.parseBoolean(enableSideLoadedCFF);
        }

        public String getValidateEntitlementIntervalMinutes() {
            return validateEntitlementIntervalMinutes;
        }

        /**
         * Parses the raw string on each call; "10" gives 10, while a missing or non-numeric value
         * throws NumberFormatException.
         */
        public Integer getPlayerRewindSeconds() {
            return Integer.parseInt(playerRewindSeconds);
        }

        public String getSupportedLocales() {
            return supportedLocales;
        }

        /**
         * True only when disable_hd_playback is "true", ignoring case, so a missing key yields
         * false.
         */
        public boolean getDisable_hd_playback() {
            return Boolean.parseBoolean(disable_hd_playback);
        }

        /**
         * Same parsing rule as getPlayerRewindSeconds, whereas the entitlement interval above is
         * returned unparsed.
         */
        public Integer getStreamingSessionValidationIntervalMinutes() {
            return Integer.parseInt(streamingSessionValidationIntervalMinutes);
        }
    }
}
