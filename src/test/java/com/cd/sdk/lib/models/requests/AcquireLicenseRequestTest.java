/*
 * Checks how AcquireLicenseRequest builds licence server URLs from its ServicesDomain and an
 * optional DRM system id.
 */
package com.cd.sdk.lib.models.requests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.UUID;
import org.junit.Test;

/**
 * A licence is asked of the licence server of the services domain the app points at.
 */
public class AcquireLicenseRequestTest {

    @Test
    public void theLicenceServerFollowsTheServicesDomainAndTheDrmScheme() {
        AcquireLicenseRequest request = new AcquireLicenseRequest("http://127.0.0.1/movie.ism/manifest", "token",
                Enums.MediaFormatType.SmoothStreaming);
        // With no ServicesDomain set yet, there is no URL.
        assertNull(request.getlicenseAcquisitionURL());

        request.ServicesDomain = "http://127.0.0.1:8080";
        assertEquals("http://127.0.0.1:8080/current/PlayReadyRightsManager.asmx", request.getlicenseAcquisitionURL());
        // The Widevine system id selects WidevineRightsManager.aspx under /current.
        assertEquals("http://127.0.0.1:8080/current/WidevineRightsManager.aspx",
                request.getlicenseAcquisitionURL(UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed")));
        // The PlayReady system id gives the same PlayReadyRightsManager.asmx URL as the form
        // without an argument.
        assertEquals("http://127.0.0.1:8080/current/PlayReadyRightsManager.asmx",
                request.getlicenseAcquisitionURL(UUID.fromString("9a04f079-9840-4286-ab92-e65be0885f95")));
    }
}
