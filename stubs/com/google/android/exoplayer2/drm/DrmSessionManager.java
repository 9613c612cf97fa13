// Stand-in for ExoPlayer 2.5's drm.DrmSessionManager: opens DRM sessions for protected media.
package com.google.android.exoplayer2.drm;

import android.os.Looper;

public interface DrmSessionManager<T extends ExoMediaCrypto> {

    /** Opens a session with keys for the media (the state tells whether that failed). */
    DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData);

    void releaseSession(DrmSession<T> drmSession);
}
