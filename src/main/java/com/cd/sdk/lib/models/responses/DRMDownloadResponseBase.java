package com.cd.sdk.lib.models.responses;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

/**
 * Base of the responses of the SDK's download and DRM operations: the failure, if any.
 */
public abstract class DRMDownloadResponseBase {
    protected DRMDownloadException exception;

    public DRMDownloadException getException() {
        return exception;
    }

    public void setException(DRMDownloadException exception) {
        this.exception = exception;
    }
}
