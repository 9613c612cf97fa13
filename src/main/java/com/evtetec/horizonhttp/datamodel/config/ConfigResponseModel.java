package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.ParserHelper;
import com.evtetec.horizonhttp.datamodel.GraphQlBaseResponseModel;

import java.util.List;

/**
 * Reply to the config query (ConfigRequestModel): {"data": {"config": {...}}}. The getters read
 * the config object and give null when the reply carried none (for example a reply with errors).
 */
public class ConfigResponseModel extends GraphQlBaseResponseModel {

    private Data data;

    private static class Data {
        private ConfigData config;
    }

    public static class ConfigData {
        private String accountUri;
        private String contentUri;
        private String locale;
        private String region;
        private String availableProduct;
        private String oneidCss;
        private String chromecastAppId;
        private Csg csg;
        private Pages pages;
        private RatingSystem ratingSystem;
        private ConfigAvailablePlatformLogins availablePlatformLogins;
        private DefaultAvatarIds defaultAvatarIds;

        public String getChromecastAppId() {
            return chromecastAppId;
        }
    }

    /**
     * Ids and URLs of the subscription (CSG) back office.
     */
    public static class Csg {
        private String systemId;
        private String channelId;
        private String productReference;
        private String amazonSubmitOrderUri;

        public String getSystemId() {
            return systemId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getProductReference() {
            return productReference;
        }

        public String getAmazonSubmitOrderUri() {
            return amazonSubmitOrderUri;
        }
    }

    /**
     * Web pages the app shows in its web view.
     */
    public static class Pages {
        private String help;
        private String tos;
        private String disneyTos;
        private String privacyPolicy;
        private String privacyNotice;
        private String cookiesPolicy;

        public String getHelp() {
            return help;
        }

        public String getTos() {
            return tos;
        }

        public String getDisneyTos() {
            return disneyTos;
        }

        public String getPrivacyPolicy() {
            return privacyPolicy;
        }

        public String getPrivacyNotice() {
            return privacyNotice;
        }

        public String getCookiesPolicy() {
            return cookiesPolicy;
        }
    }

    public static class RatingSystem {
        private List<ConfigRatingValue> values;

        public List<ConfigRatingValue> getValues() {
            return values;
        }
    }

    /**
     * The avatars offered to a new profile, in order.
     */
    public static class DefaultAvatarIds {
        private List<String> avatars;

        public List<String> getAvatars() {
            return avatars;
        }

        /**
         * The default avatar of the profile that comes after profileCount others: the list is
         * used in turn, so a sixth profile with five avatars gets the first again. Null when the
         * list is empty.
         */
        public String getAvatar(int profileCount) {
            if (avatars == null || avatars.isEmpty()) {
                return null;
            }
            return avatars.get(Math.abs(profileCount) % avatars.size());
        }
    }

    public static ConfigResponseModel fromJson(String json) {
        return ParserHelper.getGson().fromJson(json, ConfigResponseModel.class);
    }

    public ConfigData getData() {
        return data == null ? null : data.config;
    }

    public String getAccountUri() {
        return getData() == null ? null : getData().accountUri;
    }

    public String getContentUri() {
        return getData() == null ? null : getData().contentUri;
    }

    public String getLocale() {
        return getData() == null ? null : getData().locale;
    }

    public String getRegion() {
        return getData() == null ? null : getData().region;
    }

    public String getAvailableProduct() {
        return getData() == null ? null : getData().availableProduct;
    }

    public String getOneidCss() {
        return getData() == null ? null : getData().oneidCss;
    }

    public Csg getCsg() {
        return getData() == null ? null : getData().csg;
    }

    public Pages getPages() {
        return getData() == null ? null : getData().pages;
    }

    public RatingSystem getRatingSystem() {
        return getData() == null ? null : getData().ratingSystem;
    }

    public ConfigAvailablePlatformLogins getAvailablePlatformLogins() {
        return getData() == null ? null : getData().availablePlatformLogins;
    }

    public DefaultAvatarIds getDefaultAvatarIds() {
        return getData() == null ? null : getData().defaultAvatarIds;
    }
}
