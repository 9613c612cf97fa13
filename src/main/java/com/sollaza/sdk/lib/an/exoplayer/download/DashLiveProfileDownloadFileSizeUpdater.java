/*
 * Tracks the progress of a live-profile DASH download in item counts rather than bytes. The total
 * is the number of download items, and the downloaded size is the row count of downloaded items,
 * read from the download record. updateTotalSize sets both values, and updateDownloadSize
 * refreshes only the downloaded count. syncDownloadedSize runs once the download finishes and
 * writes the record's summed totals back only when total and downloaded agree.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import com.sollaza.sdk.lib.an.exoplayer.interfaces.IDashFileSizeUpdater;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;
import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import sdk.contentdirect.db.persistentmodels.PersistentDashOnDemandDownloadItem;

/**
 * Handles Updating total and downloaded size for live profile dash downloads,
 * counted in downloaded items.
 */
public class DashLiveProfileDownloadFileSizeUpdater implements IDashFileSizeUpdater {

    /**
     * Only the list's size is used, as the total count; a null or empty list sets both sizes to 0.
     */
    private List<PersistentDashOnDemandDownloadItem> items;
    private PersistentDashDownload download;

    public DashLiveProfileDownloadFileSizeUpdater(final List<PersistentDashOnDemandDownloadItem> downloadItems,
                                                  final PersistentDashDownload dashDownload) {
        this.items = downloadItems;

        this.download = dashDownload;
        SdkLog.getLogger().log(Level.INFO, " DashLiveProfileDownloadFileSizeUpdater instance is created");
    }

    @Override
    public void updateTotalSize() {
        if (ListUtil.isNotNullOrEmpty(this.items)) {
            int rowCount = download.getRowCountForDownloadedItem();
            download.setSizes(this.items.size(), rowCount);
            SdkLog.getLogger().log(Level.FINE, " downloadedSize is  " + rowCount);
        } else {
            SdkLog.getLogger().log(Level.FINE, "Setting totalsize/downlaodedsize: 0/0");
            download.setSizes(0L, 0L);
        }
    }

    @Override
    public Long updateDownloadSize() {
        // The returned value is the same row count stored on the download, so 7 downloaded items
        // return 7.
        int rowCount = this.download.getRowCountForDownloadedItem();
        this.download.updateDownloadedSize((long) rowCount);
        SdkLog.getLogger().log(Level.FINE, " updateDownloadSize size is called rowCount = " + rowCount);
        return (long) rowCount;
    }

    @Override
    public void syncDownloadedSize() {
        SdkLog.getLogger().log(Level.FINE, " *********************** File download is completed ***************************** for live profile");
        Long totalSize = this.download.calculateSumOfTotalSize();
        Long totalDownloadedSize = this.download.calculateDownloadedSize();

        // A null from either sum, or any difference between them, leaves the record unchanged and
        // is only logged.
        if (totalSize != null && totalDownloadedSize != null
                && totalSize.equals(totalDownloadedSize)) {
            SdkLog.getLogger().log(Level.FINE,
                    "updating dash table with totalSize " + totalSize
                            + "totalDownloadedSize " + totalDownloadedSize);

            download.setSizes(totalSize, totalDownloadedSize);
            // Assigned on the object directly as well as passed through setSizes.
            download.downloadedSize = totalDownloadedSize;
            download.size = totalSize;
        } else {
            SdkLog.getLogger().log(Level.SEVERE,
                    " *********************** Retrieved total size and totalDownloadedSize are not same *****************************"
                            + "      Downloaded content  is in zombie state , because of inconsistent size " +
                            "totalSize " + totalSize
                            + " totalDownloadedSize " + totalDownloadedSize
            );
        }
    }
}
