package com.cd.sdk.lib.models.responses;

/**
 * The result of a DownloadExtraFileRequest: where the file was saved, and the request's token.
 */
public class DownloadExtraFileResponse extends DRMDownloadResponseBase {
    public String savePath;
    public Object token;
}
