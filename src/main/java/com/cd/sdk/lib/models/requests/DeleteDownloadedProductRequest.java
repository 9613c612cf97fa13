package com.cd.sdk.lib.models.requests;

import com.cd.sdk.lib.models.download.DownloadedInfo;

import java.util.List;

/**
 * A request to delete downloads and their files. A silent delete shows the user nothing.
 */
public class DeleteDownloadedProductRequest extends RequestBase {
    public List<DownloadedInfo> DownloadsList;
    public boolean IsSilent;
    public boolean StartNextDownload;
}
