/*
 * Pairs the started download's DownloadedInfo with an opaque token; both sit in final fields, so
 * neither changes after the constructor runs.
 */
package com.cd.sdk.lib.models.download;

/**
 * A downloader has started.
 */
public class DownloaderStartedResponse {
    private final DownloadedInfo downloadedInfo;
    private final Object token;

    public DownloaderStartedResponse(DownloadedInfo downloadedInfo, Object token) {
        this.downloadedInfo = downloadedInfo;
        this.token = token;
    }

    public DownloadedInfo getDownloadedInfo() {
        return downloadedInfo;
    }

    public Object getToken() {
        return token;
    }
}
