package com.cd.sdk.lib.models.download;

import com.cd.sdk.lib.models.exceptions.ContentDirectException;

/**
 * A failure of an asynchronous download database operation.
 */
public class DownloadDataProviderException extends ContentDirectException {
    private static final long serialVersionUID = 1L;

    public DownloadDataProviderException(Exception cause) {
        super(cause);
    }
}
