/*
 * Picks the file-size updater for a DASH download by its profile. getFactory hands out a fresh
 * factory that holds no state, and getFileSizeUpdater passes the same download item list and
 * manifest record to whichever updater it builds.
 */
package com.sollaza.sdk.lib.an.exoplayer.factory;

import android.support.annotation.NonNull;

import com.sollaza.sdk.lib.an.exoplayer.download.DashLiveProfileDownloadFileSizeUpdater;
import com.sollaza.sdk.lib.an.exoplayer.download.DashOnDemandProfileDownloadFileSizeUpdater;
import com.sollaza.sdk.lib.an.exoplayer.interfaces.IDashFileSizeUpdater;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;

import sdk.contentdirect.db.persistentmodels.PersistentDashDownload;
import sdk.contentdirect.db.persistentmodels.PersistentDashOnDemandDownloadItem;

public class DashDownloadFileSizeUpdaterFactory {

    public static DashDownloadFileSizeUpdaterFactory getFactory() {
        return new DashDownloadFileSizeUpdaterFactory();
    }


    /**
     * This function returns the implementation of IDashFileSizeUpdater for the given DASH profile
     *
     * @param downloadItem
     * @param downloadManifestItem
     * @param dashProfile
     * @return
     */
    public IDashFileSizeUpdater getFileSizeUpdater(@NonNull List<PersistentDashOnDemandDownloadItem> downloadItem, @NonNull PersistentDashDownload downloadManifestItem, Enums.DashProfile dashProfile) {
        IDashFileSizeUpdater fileSizeUpdater = null;
        // Only LIVE is matched explicitly. ONDEMAND, UNKNOWN and any other profile value all fall
        // through to the on-demand updater, so a manifest whose profile could not be recognised is
        // still sized the on-demand way.
        if (dashProfile.equals(Enums.DashProfile.LIVE))
            fileSizeUpdater = new DashLiveProfileDownloadFileSizeUpdater(downloadItem, downloadManifestItem);
        else
            // by default we are using  OnDemand File Size updater.
            fileSizeUpdater = new DashOnDemandProfileDownloadFileSizeUpdater(downloadItem, downloadManifestItem);
        return fileSizeUpdater;
    }
}
