package com.cd.sdk.lib.models.download;

/**
 * A downloader has paused; the token is the one of the pause request, if any.
 */
public class DownloaderPausedResponse {
    private final DownloadedInfo downloadedInfo;
    private final Object token;

    public DownloaderPausedResponse(DownloadedInfo downloadedInfo, Object token) {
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
