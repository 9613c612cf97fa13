package com.cd.sdk.lib.models.download;

/**
 * A request to a running downloader to pause.
 */
public class DownloaderPauseRequest extends BaseDownloaderRequest {
    public DownloaderPauseRequest(Object token, boolean silent) {
        super(token, silent);
    }
}
