package com.evtetec.horizonhttp.datamodel.config;

import com.evtetec.horizonhttp.datamodel.BaseModel;
import com.evtetec.horizonhttp.datamodel.IGraphQlRequestModel;

/**
 * The config query. The product comes from the request's "product" header, so it has no
 * variables. The selection holds every field ConfigResponseModel reads.
 */
public class ConfigRequestModel extends BaseModel implements IGraphQlRequestModel {
    private final String query = "query Config {config {accountUri contentUri locale region availableProduct oneidCss chromecastAppId"
            + " csg { systemId channelId productReference amazonSubmitOrderUri }"
            + " pages { help tos disneyTos privacyPolicy privacyNotice cookiesPolicy }"
            + " ratingSystem { values { code normalizedValue } }"
            + " availablePlatformLogins { loginType { type } }"
            + " defaultAvatarIds { avatars } }}";

    @Override
    public String getUrlTag() {
        return "config";
    }
}
