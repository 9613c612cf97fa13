/*
 * Fetches the parts built by MP4DownloadHelper through the MP4 native bridge, using the manifest
 * taken from the request for every call.
 */
package com.obmelia.drmagent.v2.internal.download.mp4;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;
import com.obmelia.drmagent.v2.internal.download.DownloadAndPlayManager;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;

import java.io.IOException;
import java.util.Collections;

public final class MP4DownloadSession implements DownloadAndPlayManager.CacheTask {

    private final MP4DownloadInfo info;
    MP4Manifest manifest;
    private DRMContent.AudioTrack audioTrack;

    public MP4DownloadSession(final MP4DownloadInfo info) {
        this.info = info;
        manifest = info.manifest;

        // Only the first audio track is used
        audioTrack = info.audioTracks.get(0);
    }

    @Override
    public final void cacheSegment(CachedMediaInfo.Part part) throws InterruptedException, IOException {
        // HTTP caching is switched on only for this thread around the native call. The finally
        // block switches it off even when the call throws or is interrupted, so later work on the
        // thread is unaffected.
        DRMAgentNativeBridge.enableHTTPCachingForThread();
        try {
            // Parts are routed by the type of track that owns their segment. Subtitle parts go to
            // cacheSubtitlePart; every other part goes to cacheMediaPart with an empty subtitle
            // list.
            if (part.segment.track instanceof CachedMediaInfo.SubtitleTrack) {
                MP4NativeBridge.cacheSubtitlePart(manifest, part.target, false);
            } else {
                MP4NativeBridge.cacheMediaPart(manifest, Collections.<DRMContent.SubtitleTrack>emptyList(), part.target);
            }
        } finally {
            DRMAgentNativeBridge.disableHTTPCachingForThread();
        }
    }

    @Override
    public final void seek(final long position) {

    }
}
