package com.cd.sdk.lib.models.responses;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.List;

/**
 * The result of a delete: the downloads deleted and whether any was taken off the queue.
 */
public class DeleteDownloadedProductResponse extends DRMDownloadResponseBase {
    public List<DownloadedInfo> DownloadInfo;
    public boolean ItemsRemovedFromQueue;
}
