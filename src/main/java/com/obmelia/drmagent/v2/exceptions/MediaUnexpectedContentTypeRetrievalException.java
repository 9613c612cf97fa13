/*
 * Fixes the response code at 200 (HTTP_OK), because the request succeeded but returned the wrong
 * kind of body. The error is UNEXPECTED_CONTENT_ERROR. The received content type and raw bytes are
 * kept so the caller can inspect them.
 */
package com.obmelia.drmagent.v2.exceptions;

import com.obmelia.drmagent.v2.DRMError;

import java.net.HttpURLConnection;
import java.net.URL;

/** The server answered with a content type the request did not expect. */
public class MediaUnexpectedContentTypeRetrievalException extends MediaRetrievalException {

    private final String contentType;
    /**
     * The body exactly as passed in by the caller, with no parsing applied.
     */
    private final byte[] data;

    public MediaUnexpectedContentTypeRetrievalException(URL url, String contentType, byte[] data) {
        super(url, HttpURLConnection.HTTP_OK, "Unexpected content type " + contentType + ": " + url, DRMError.UNEXPECTED_CONTENT_ERROR);
        this.contentType = contentType;
        this.data = data;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getData() {
        return data;
    }
}
