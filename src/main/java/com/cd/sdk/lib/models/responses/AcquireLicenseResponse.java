package com.cd.sdk.lib.models.responses;

/**
 * The result of a licence acquisition; a failure is carried as its exception.
 */
public class AcquireLicenseResponse extends DRMDownloadResponseBase {
}
