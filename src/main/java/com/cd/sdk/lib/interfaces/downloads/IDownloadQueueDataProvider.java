/*
 * Declares the download queue's storage: initialize returns the kept items, and callers take the
 * next item, queue, resume, rearrange and count active downloads through it.
 */
package com.cd.sdk.lib.interfaces.downloads;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.responses.DownloadRearrangeResponse;

import java.util.List;

/**
 * Keeps the download queue: its order, what comes next, and rearranging.
 */
public interface IDownloadQueueDataProvider {
    List<DownloadedInfo> initialize();

    DownloadedInfo getNextDownload();

    /**
     * Both declare Exception, so callers must handle a failed queue or resume.
     */
    DownloadedInfo queue(DownloadedInfo downloadInfo) throws Exception;

    DownloadedInfo resumeDownload(DownloadedInfo downloadInfo) throws Exception;

    DownloadRearrangeResponse rearrange(List<DownloadedInfo> activeDownloadsToRearrange, int toPos);

    int getActiveDownloadCount();
}
