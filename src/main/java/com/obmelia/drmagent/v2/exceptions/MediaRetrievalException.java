package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/**
 * A media resource could not be fetched; carries the HTTP status (0 when none came).
 */
public class MediaRetrievalException extends MediaException {

    private final int responseCode;

    public MediaRetrievalException(URL url, int responseCode, String message, DRMError drmError) {
        super(url, message, drmError);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
