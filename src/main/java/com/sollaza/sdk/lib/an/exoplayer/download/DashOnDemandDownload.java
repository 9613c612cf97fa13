package com.sollaza.sdk.lib.an.exoplayer.download;

import com.cd.sdk.lib.models.download.DashDownload;
import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;

import java.util.List;

/**
 * What a download parser makes of a DASH manifest: the download and the files to fetch for it.
 */
public class DashOnDemandDownload
{
    public DashDownload dashDownload;
    public List<DashOnDemandDownloadItem> items;
}
