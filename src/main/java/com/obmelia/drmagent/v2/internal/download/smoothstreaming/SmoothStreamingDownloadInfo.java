package com.obmelia.drmagent.v2.internal.download.smoothstreaming;

import com.obmelia.drmagent.v2.internal.download.DownloadRequest;
import com.obmelia.drmagent.v2.internal.nativeplayer.smoothstreaming.SmoothStreamingManifest;

/** Download info for smooth streaming. */
public final class SmoothStreamingDownloadInfo extends DownloadRequest {
    /**
     * This field is package-private, so only code in this package can read the manifest.
     */
    SmoothStreamingManifest manifest;
    /** Number of chunks grouped together when downloading. */
    public int chunksPerSegment = 3;

    /**
     * chunksPerSegment keeps its default of 3 unless it is changed after construction.
     */
    public SmoothStreamingDownloadInfo(final DownloadRequest request, final SmoothStreamingManifest manifest) {
        super(request);
        this.manifest = manifest;
    }
}
