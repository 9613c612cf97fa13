/*
 * Uses a fixed response code of 404 and the error IO_HTTP_ERROR_NOT_FOUND, and puts the URL in the
 * message.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.HttpURLConnection;
import java.net.URL;

/** The server answered 404. */
public class MediaNotFoundRetrievalException extends MediaRetrievalException {

    public MediaNotFoundRetrievalException(URL url) {
        super(url, HttpURLConnection.HTTP_NOT_FOUND, "Not found: " + url, DRMError.IO_HTTP_ERROR_NOT_FOUND);
    }
}
