/*
 * Pairs the finished download's DownloadedInfo with an opaque token, both held in final fields
 * that the constructor sets once and the getters only read back.
 */
package com.cd.sdk.lib.models.download;

/**
 * A downloader has finished.
 */
public class DownloaderCompletedResponse {
    private final DownloadedInfo downloadedInfo;
    private final Object token;

    public DownloaderCompletedResponse(DownloadedInfo downloadedInfo, Object token) {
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
