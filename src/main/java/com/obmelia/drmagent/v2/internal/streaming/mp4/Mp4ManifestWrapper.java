/*
 * Adapts an MP4Manifest to the manifest handler interface. Duration and timescale are read from
 * its client manifest on every call. load clears the wrapped manifest's cached data, and release
 * passes it to the native bridge. The content is never reported live.
 */
package com.obmelia.drmagent.v2.internal.streaming.mp4;

import com.obmelia.drmagent.v2.internal.manifest.BaseMediaManifest;
import com.obmelia.drmagent.v2.internal.manifest.ManifestHandler;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4Manifest;
import com.obmelia.drmagent.v2.internal.nativeplayer.mp4.MP4NativeBridge;

public final class Mp4ManifestWrapper extends BaseMediaManifest implements ManifestHandler {
    /**
     * The same object that getSelf returns and that onRelease hands to
     * MP4NativeBridge.releaseManifest.
     */
    final MP4Manifest manifest;

    public Mp4ManifestWrapper(MP4Manifest manifest) {
        this.manifest = manifest;
    }

    @Override
    public final Object getSelf() {
        return manifest;
    }

    @Override
    public final void load() {
        manifest.clearCachedData();
    }

    @Override
    public final long getDuration() {
        return manifest.getClientManifest().getDuration();
    }

    @Override
    public final long getDVRWindowSize() {
        // MP4 files don't have DVR, this is always 0
        return 0L;
    }

    @Override
    public final long getStartTimestamp() {
        // MP4 files don't have DVR, this is always 0
        return 0L;
    }

    @Override
    public final boolean isLive() {
        return false;
    }

    @Override
    protected final void onRelease() {
        MP4NativeBridge.releaseManifest(manifest);
    }

    @Override
    public final int getTimeScale() {
        return manifest.getClientManifest().getTimeScale();
    }
}
