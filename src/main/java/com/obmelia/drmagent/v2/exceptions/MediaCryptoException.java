package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/** A media resource could not be decrypted. */
public class MediaCryptoException extends MediaException {

    public MediaCryptoException(URL url, String message) {
        super(url, message, DRMError.DRM_INVALID_KEY_MATERIAL);
    }
}
