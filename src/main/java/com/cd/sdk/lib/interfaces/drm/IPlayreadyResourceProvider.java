package com.cd.sdk.lib.interfaces.drm;

import java.io.InputStream;

/**
 * Opens the PlayReady model key and certificate that the application ships.
 */
public interface IPlayreadyResourceProvider {
    InputStream getPRPrivateKeyResource();

    InputStream getPRCertificateResource();
}
