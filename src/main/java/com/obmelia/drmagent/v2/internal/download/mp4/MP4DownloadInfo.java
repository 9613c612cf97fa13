/*
 * Pairs a download request with the MP4 manifest that the MP4 helper and session read from.
 */
package com.obmelia.drmagent.v2.internal.download.mp4;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;

public final class MP4DownloadInfo extends DownloadRequest {
    public MP4Manifest manifest;

    public MP4DownloadInfo(final DownloadRequest request, final MP4Manifest manifest) {
        super(request);
        this.manifest = manifest;
    }
}
