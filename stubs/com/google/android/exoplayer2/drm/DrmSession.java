// Stand-in for ExoPlayer 2.5's drm.DrmSession: a DRM session opened for protected media, and its failure.
package com.google.android.exoplayer2.drm;

public interface DrmSession<T extends ExoMediaCrypto> {

    class DrmSessionException extends Exception {

        public DrmSessionException(Throwable cause) {
            super(cause);
        }
    }

    int STATE_ERROR = 1;
    int STATE_OPENED_WITH_KEYS = 4;

    int getState();

    /** The failure when the state is STATE_ERROR, else null. */
    DrmSessionException getError();

    /** The key set id of a licence downloaded for offline use, else null. */
    byte[] getOfflineLicenseKeySetId();

    /** The platform's key status of the session (e.g. the licence's remaining duration). */
    java.util.Map<String, String> queryKeyStatus();
}
