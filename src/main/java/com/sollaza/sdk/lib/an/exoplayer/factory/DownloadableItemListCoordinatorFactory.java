package com.sollaza.sdk.lib.an.exoplayer.factory;

import android.content.Context;

import com.sollaza.sdk.lib.an.exoplayer.download.DownloadableItemListCoordinator;
import com.cd.sdk.lib.interfaces.downloads.IDownloadable;
import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;

import sdk.contentdirect.common.utilities.BaseDownloadableListCoordinator;

public class DownloadableItemListCoordinatorFactory {

    /**
     * Returns a new factory on every call.
     */
    public static DownloadableItemListCoordinatorFactory getFactory() {
        return new DownloadableItemListCoordinatorFactory();
    }

    /**
     * The coordinator that downloads the items of a DASH download one after another. A live
     * profile download counts its (many, small) segments rather than their bytes, so its file
     * sizes are not asked of the server first.
     */
    public BaseDownloadableListCoordinator getCoordinator(Context context, List<IDownloadable> downloadables, Enums.DashProfile dashProfile) {
        return new DownloadableItemListCoordinator(context, downloadables, !Enums.DashProfile.LIVE.equals(dashProfile));
    }
}
