// Stand-in for ExoPlayer 2.5's drm.OfflineLicenseHelper: downloads, queries and releases offline licences through
// a DefaultDrmSessionManager.
package com.google.android.exoplayer2.drm;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.HashMap;
import java.util.Map;

public final class OfflineLicenseHelper<T extends ExoMediaCrypto> {

    private final DefaultDrmSessionManager<T> drmSessionManager;

    public OfflineLicenseHelper(ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters) {
        this.drmSessionManager = new DefaultDrmSessionManager<>(C.WIDEVINE_UUID, mediaDrm, callback,
                optionalKeyRequestParameters, null, null);
    }

    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(String licenseUrl,
            HttpDataSource.Factory httpDataSourceFactory) throws UnsupportedDrmException {
        return new OfflineLicenseHelper<>(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID),
                new HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory), null);
    }

    /** Returns the key set id of the downloaded licence. */
    public synchronized byte[] downloadLicense(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        if (drmInitData == null) {
            throw new IllegalArgumentException("No DRM init data");
        }
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_DOWNLOAD, null);
        DrmSession<T> session = open(drmInitData);
        try {
            return session.getOfflineLicenseKeySetId();
        } finally {
            drmSessionManager.releaseSession(session);
        }
    }

    public synchronized void releaseLicense(byte[] offlineLicenseKeySetId) throws DrmSession.DrmSessionException {
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_RELEASE, offlineLicenseKeySetId);
        drmSessionManager.releaseSession(open(null));
    }

    /**
     * The licence's and the playback's remaining durations in seconds (from the platform's key status).
     */
    public synchronized Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId)
            throws DrmSession.DrmSessionException {
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_QUERY, offlineLicenseKeySetId);
        DrmSession<T> session = open(null);
        try {
            Map<String, String> status = session.queryKeyStatus();
            // A session with no key status gives a pair of TIME_UNSET values here, while
            // ExoPlayer's helper returns null instead of a pair.
            return new Pair<>(durationSec(status, "LicenseDurationRemaining"),
                    durationSec(status, "PlaybackDurationRemaining"));
        } finally {
            drmSessionManager.releaseSession(session);
        }
    }

    private DrmSession<T> open(DrmInitData drmInitData) throws DrmSession.DrmSessionException {
        // This relies on acquireSession finishing the key request before it returns; ExoPlayer's
        // helper instead waits on its own handler thread for the keys-loaded or error event.
        DrmSession<T> session = drmSessionManager.acquireSession(null, drmInitData);
        if (session.getState() == DrmSession.STATE_ERROR) {
            DrmSession.DrmSessionException error = session.getError();
            drmSessionManager.releaseSession(session);
            throw error;
        }
        return session;
    }

    private static long durationSec(Map<String, String> status, String key) {
        try {
            return status == null || status.get(key) == null ? C.TIME_UNSET : Long.parseLong(status.get(key));
        } catch (NumberFormatException e) {
            return C.TIME_UNSET;
        }
    }
}
