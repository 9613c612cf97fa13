/*
 * Provides a DRM session manager that is its own session. Acquiring hands back this same instance
 * whatever looper or init data is passed. It reports no secure decoder requirement, no error and
 * no media crypto, and releasing does nothing.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.os.Looper;

import com.obmelia.android.exoplayer.drm.DrmInitData;
import com.obmelia.android.exoplayer.drm.DrmSession;
import com.obmelia.android.exoplayer.drm.DrmSessionManager;
import com.obmelia.android.exoplayer.drm.ExoMediaCrypto;

/**
 * A DrmSession and DrmSessionManager implementation that does nothing.
 */
public final class NullDrmSession implements DrmSession, DrmSessionManager {
    @Override
    public DrmSession acquireSession(final Looper playbackLooper, final DrmInitData drmInitData) {
        return this;
    }

    @Override
    public boolean requiresSecureDecoderComponent(final String s) {
        return false;
    }

    @Override
    public int getState() {
        return 4;
    }

    @Override
    public Exception getError() {
        return null;
    }

    @Override
    public ExoMediaCrypto getMediaCrypto() {
        return null;
    }

    @Override
    public void releaseSession(final DrmSession drmSession) {
        //Nothing
    }
}
