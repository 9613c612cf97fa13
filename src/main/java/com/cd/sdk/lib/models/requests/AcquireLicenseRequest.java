package com.cd.sdk.lib.models.requests;

import com.cd.sdk.lib.models.Constants;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.UUID;

/**
 * A request for the licence of a protected content. The licence server is the one of the services
 * domain, when set; authToken is the licence request token that the service issued for the
 * content.
 */
public class AcquireLicenseRequest extends RequestBase {
    /**
     * The base URL of the content-delivery services, such as "https://services.example.com".
     */
    public String ServicesDomain;
    public String contentURL;
    public String authToken;
    public Enums.MediaFormatType mediaFormatType;

    public AcquireLicenseRequest(String contentURL, String authToken, Enums.MediaFormatType mediaFormatType) {
        this.contentURL = contentURL;
        this.authToken = authToken;
        this.mediaFormatType = mediaFormatType;
    }

    /**
     * @return the PlayReady licence server URL, or null when no services domain is set (the
     * content's own licence URL is used then)
     */
    public String getlicenseAcquisitionURL() {
        return ServicesDomain == null ? null : ServicesDomain + Constants.CD_LICENSE_SERVER_ENDPOINT;
    }

    /**
     * @return the licence server URL for the given DRM scheme (Widevine or PlayReady), or null when
     * no services domain is set
     */
    public String getlicenseAcquisitionURL(UUID drmSchemeUuid) {
        if (ServicesDomain == null) {
            return null;
        }
        return WIDEVINE_UUID.equals(drmSchemeUuid) ? ServicesDomain + Constants.CD_WIDEVINE_SERVER_ENDPOINT
                : getlicenseAcquisitionURL();
    }

    /**
     * The Widevine DRM scheme's system id.
     */
    private static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
}
