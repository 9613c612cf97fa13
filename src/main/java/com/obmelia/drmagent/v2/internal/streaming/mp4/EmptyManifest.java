/*
 * Returns null from getSelf and 0 from every numeric query, and reports the content as not live.
 * load and onRelease do nothing.
 */
package com.obmelia.drmagent.v2.internal.streaming.mp4;

import com.obmelia.drmagent.v2.internal.manifest.BaseMediaManifest;
import com.obmelia.drmagent.v2.internal.manifest.ManifestHandler;

/** Placeholder manifest without any content, used where a non null manifest is needed. */
public final class EmptyManifest extends BaseMediaManifest implements ManifestHandler {
    /**
     * Callers that use getSelf must allow for null here.
     */
    @Override
    public final Object getSelf() {
        return null;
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
    public final void load() {
        // no-op
    }

    @Override
    protected final void onRelease() {
        // no-op
    }

    @Override
    public final int getTimeScale() {
        return 0;
    }
}
