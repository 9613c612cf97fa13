/*
 * getResponseCode always returns 401 (HTTP_UNAUTHORIZED), whether the server actually sent 401 or
 * 403. The error is reported as IO_HTTP_ERROR.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.HttpURLConnection;
import java.net.URL;

/** The server asked for authentication (401/403). */
public class MediaAuthenticationRequiredRetrievalException extends MediaRetrievalException {

    public MediaAuthenticationRequiredRetrievalException(URL url) {
        super(url, HttpURLConnection.HTTP_UNAUTHORIZED, "Authentication required: " + url, DRMError.IO_HTTP_ERROR);
    }
}
