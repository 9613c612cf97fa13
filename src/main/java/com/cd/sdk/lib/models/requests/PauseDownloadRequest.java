package com.cd.sdk.lib.models.requests;

/**
 * A request to pause the download whose record has this id.
 */
public class PauseDownloadRequest extends RequestBase {
    public Integer DownloadedInfoDbId;
}
