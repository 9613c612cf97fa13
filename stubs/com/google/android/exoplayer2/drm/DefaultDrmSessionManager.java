// Stand-in for ExoPlayer 2.5's drm.DefaultDrmSessionManager: opens a session on an ExoMediaDrm and gets its keys,
// from a licence server through the callback or, given a key set id, from a stored offline licence.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.C;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    public interface EventListener {

        void onDrmKeysLoaded();

        void onDrmSessionManagerError(Exception e);
    }

    /** Keys for playback: from a stored offline licence when a key set id is set, else streaming keys. */
    public static final int MODE_PLAYBACK = 0;
    /** Restores a stored offline licence to query it. */
    public static final int MODE_QUERY = 1;
    /** Downloads an offline licence. */
    public static final int MODE_DOWNLOAD = 2;
    /** Releases a stored offline licence. */
    public static final int MODE_RELEASE = 3;

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final EventListener eventListener;
    private int mode = MODE_PLAYBACK;
    private byte[] offlineLicenseKeySetId;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public static DefaultDrmSessionManager<FrameworkMediaCrypto> newWidevineInstance(MediaDrmCallback callback,
            HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler, EventListener eventListener)
            throws UnsupportedDrmException {
        return new DefaultDrmSessionManager<>(C.WIDEVINE_UUID, FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID), callback,
                optionalKeyRequestParameters, eventHandler, eventListener);
    }

    /**
     * @param offlineLicenseKeySetId the stored licence for MODE_PLAYBACK (optional), MODE_QUERY and MODE_RELEASE.
     */
    public void setMode(int mode, byte[] offlineLicenseKeySetId) {
        if (mode == MODE_QUERY || mode == MODE_RELEASE) {
            if (offlineLicenseKeySetId == null) {
                throw new IllegalArgumentException("A key set id is needed for mode " + mode);
            }
        }
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    @Override
    public DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        // Each call opens its own platform session and runs the whole key request on the calling
        // thread, blocking on the licence server; ExoPlayer shares one reference-counted session
        // and makes key requests on a background thread, so its session only reaches the
        // opened-with-keys state later.
        Session session = new Session();
        try {
            // A NotProvisionedException, from opening the session or from the key request, fails
            // the session here; ExoPlayer instead sends a provisioning request and then retries.
            session.sessionId = mediaDrm.openSession();
            if (offlineLicenseKeySetId != null && (mode == MODE_PLAYBACK || mode == MODE_QUERY)) {
                mediaDrm.restoreKeys(session.sessionId, offlineLicenseKeySetId);
            } else if (mode == MODE_RELEASE) {
                ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(offlineLicenseKeySetId, null, null,
                        MediaDrm.KEY_TYPE_RELEASE, optionalKeyRequestParameters);
                mediaDrm.provideKeyResponse(offlineLicenseKeySetId, callback.executeKeyRequest(uuid, request));
            } else {
                DrmInitData.SchemeData schemeData = drmInitData == null ? null : drmInitData.get(uuid);
                if (schemeData == null) {
                    throw new IllegalStateException("Media does not support uuid: " + uuid);
                }
                int keyType = mode == MODE_DOWNLOAD ? MediaDrm.KEY_TYPE_OFFLINE : MediaDrm.KEY_TYPE_STREAMING;
                ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(session.sessionId, schemeData.data,
                        schemeData.mimeType, keyType, optionalKeyRequestParameters);
                byte[] keySetId = mediaDrm.provideKeyResponse(session.sessionId, callback.executeKeyRequest(uuid, request));
                if (mode == MODE_DOWNLOAD) {
                    session.offlineKeySetId = keySetId;
                }
            }
            session.state = DrmSession.STATE_OPENED_WITH_KEYS;
            // Restored and released keys also report onDrmKeysLoaded here; ExoPlayer reports those
            // through onDrmKeysRestored and onDrmKeysRemoved.
            post(null);
        } catch (Exception e) {
            session.state = DrmSession.STATE_ERROR;
            session.error = new DrmSession.DrmSessionException(e);
            post(e);
        }
        return session;
    }

    @Override
    public void releaseSession(DrmSession<T> drmSession) {
        byte[] sessionId = ((Session) drmSession).sessionId;
        if (sessionId != null) {
            ((Session) drmSession).sessionId = null;
            mediaDrm.closeSession(sessionId);
        }
    }

    private void post(final Exception error) {
        if (eventHandler == null || eventListener == null) {
            return;
        }
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    eventListener.onDrmKeysLoaded();
                } else {
                    eventListener.onDrmSessionManagerError(error);
                }
            }
        });
    }

    private final class Session implements DrmSession<T> {

        private byte[] sessionId;
        private int state;
        private DrmSessionException error;
        private byte[] offlineKeySetId;

        @Override
        public int getState() {
            return state;
        }

        @Override
        public DrmSessionException getError() {
            return error;
        }

        @Override
        public byte[] getOfflineLicenseKeySetId() {
            return offlineKeySetId;
        }

        @Override
        public Map<String, String> queryKeyStatus() {
            return sessionId == null ? null : mediaDrm.queryKeyStatus(sessionId);
        }
    }
}
