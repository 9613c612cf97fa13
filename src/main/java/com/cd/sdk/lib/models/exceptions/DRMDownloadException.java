/*
 * Represents a failed DRM download as a ContentDirectException that can carry a
 * CDDRMDownloadExceptionType; the static make methods simply forward to the matching constructors.
 */
package com.cd.sdk.lib.models.exceptions;

import com.cd.sdk.lib.models.enums.Enums;

public class DRMDownloadException extends ContentDirectException {
    private static final long serialVersionUID = 1L;
    public Enums.CDDRMDownloadExceptionType exceptionType;

    /**
     * Leaves exceptionType null, so code that reads the type must allow for an exception built
     * only from a cause.
     */
    public DRMDownloadException(Exception e) {
        super(e);
    }

    public DRMDownloadException(String msg, Enums.CDDRMDownloadExceptionType exceptionType) {
        super(msg);
        this.exceptionType = exceptionType;
    }

    public DRMDownloadException(String msg, Enums.CDDRMDownloadExceptionType exceptionType, Exception e) {
        // The cause goes to the superclass first; msg is then written into the inherited message
        // field.
        super(e);
        this.message = msg;
        this.exceptionType = exceptionType;
    }

    public static DRMDownloadException make(String msg, Enums.CDDRMDownloadExceptionType exceptionType) {
        return new DRMDownloadException(msg, exceptionType);
    }

    public static DRMDownloadException make(String msg, Enums.CDDRMDownloadExceptionType exceptionType, Exception e) {
        return new DRMDownloadException(msg, exceptionType, e);
    }

    public static DRMDownloadException make(Exception e) {
        return new DRMDownloadException(e);
    }
}
