/*
 * Holds a failed download's DownloadedInfo, an opaque token and the DRMDownloadException behind
 * the failure, all in final fields fixed at construction.
 */
package com.cd.sdk.lib.models.download;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;

/**
 * A downloader has failed.
 */
public class DownloaderErroredResponse {
    private final DownloadedInfo downloadedInfo;
    private final Object token;
    private final DRMDownloadException error;

    public DownloaderErroredResponse(DownloadedInfo downloadedInfo, Object token, DRMDownloadException error) {
        this.downloadedInfo = downloadedInfo;
        this.token = token;
        // Stored as given; the constructor accepts null here.
        this.error = error;
    }

    public DownloadedInfo getDownloadedInfo() {
        return downloadedInfo;
    }

    public Object getToken() {
        return token;
    }

    public DRMDownloadException getError() {
        return error;
    }
}
