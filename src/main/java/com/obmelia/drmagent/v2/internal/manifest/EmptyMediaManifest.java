/*
 * Supplies a manifest handler whose load does nothing, whose duration, timing and DVR window
 * values are zero and which is never live. Its tracks come from the base class defaults.
 */
package com.obmelia.drmagent.v2.internal.manifest;

/**
 * Manifest handler with default tracks, no duration and no live content.
 */
public final class EmptyMediaManifest extends BaseMediaManifest implements ManifestHandler {

    @Override
    public final void load() {}

    @Override
    public final Object getSelf() {
        return this;
    }

    @Override
    public final long getDVRWindowSize() {
        return 0;
    }

    @Override
    public final long getDuration() {
        return 0;
    }

    @Override
    public final long getStartTimestamp() {
        return 0;
    }

    @Override
    public final boolean isLive() {
        return false;
    }

    @Override
    public final int getTimeScale() { return 0;}
}
