/*
 * Keeps the server's own status code, so a 503 gives the message "Server error 503: " followed by
 * the URL. It also stores the body exactly as the caller passed it in.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.URL;

/** The server failed (5xx); keeps the body it sent. */
public class MediaServerSideRetrievalException extends MediaRetrievalException {

    private final byte[] errorBody;

    public MediaServerSideRetrievalException(URL url, int responseCode, byte[] errorBody) {
        super(url, responseCode, "Server error " + responseCode + ": " + url, DRMError.IO_HTTP_ERROR);
        this.errorBody = errorBody;
    }

    public byte[] getErrorBody() {
        return errorBody;
    }
}
