/*
 * Carries the DownloadedInfo to queue and, through RequestBase, the Android context; downloadInfo
 * is assigned after construction.
 */
package com.cd.sdk.lib.models.requests;

import android.content.Context;

import com.cd.sdk.lib.models.download.DownloadedInfo;

/**
 * A request to queue a download.
 */
public class StartDownloadRequest extends RequestBase {
    public DownloadedInfo downloadInfo;

    public StartDownloadRequest(Context context) {
        super(context);
    }
}
