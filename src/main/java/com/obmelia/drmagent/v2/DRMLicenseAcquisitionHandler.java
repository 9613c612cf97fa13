package com.obmelia.drmagent.v2;

import java.net.URL;

/**
 * Sends a content's licence challenge to a licence server and installs the answer.
 */
public interface DRMLicenseAcquisitionHandler {
    void acquireLicense(DRMContent drmContent, URL licenseURL, byte[] challenge);

    void acquireLicense(DRMContent drmContent, URL licenseURL, String challenge);

    void licenseInstalled();

    void error(String errorMessage, Exception ex);
}
