package com.cd.sdk.lib.models.download;

/**
 * A request to a downloader to stop and delete its files.
 */
public class DownloaderDeleteRequest extends BaseDownloaderRequest {
    public DownloaderDeleteRequest(Object token, boolean silent) {
        super(token, silent);
    }
}
