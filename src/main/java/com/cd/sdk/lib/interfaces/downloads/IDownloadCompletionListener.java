package com.cd.sdk.lib.interfaces.downloads;

import com.cd.sdk.lib.models.download.DownloadedInfo;

/**
 * Told by the download controller when a download has finished.
 */
public interface IDownloadCompletionListener {
    void onDownloadCompleted(DownloadedInfo info);
}
