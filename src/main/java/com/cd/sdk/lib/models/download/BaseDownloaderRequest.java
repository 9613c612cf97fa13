package com.cd.sdk.lib.models.download;

/**
 * Base of the requests a downloader takes while it runs. The token is handed back in the
 * downloader's response, so the caller knows what the request was for; a silent request makes
 * the downloader report nothing to the user.
 */
public abstract class BaseDownloaderRequest {
    private final Object token;
    private final boolean silent;

    protected BaseDownloaderRequest(Object token, boolean silent) {
        this.token = token;
        this.silent = silent;
    }

    public Object getToken() {
        return token;
    }

    public boolean isSilent() {
        return silent;
    }
}
