// Stand-in for ExoPlayer 2.5's drm.FrameworkMediaDrm: ExoMediaDrm over the platform android.media.MediaDrm.
// Where the platform does not support the scheme (as on a host without Widevine) newInstance throws.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private final MediaDrm mediaDrm;

    private FrameworkMediaDrm(UUID uuid) throws UnsupportedDrmException {
        try {
            if (!MediaDrm.isCryptoSchemeSupported(uuid)) {
                // The stub asks for scheme support first and throws without a cause, unlike
                // ExoPlayer, which catches MediaDrm's UnsupportedSchemeException and keeps it as
                // the cause.
                throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
            }
            this.mediaDrm = new MediaDrm(uuid);
        } catch (Exception e) {
            if (e instanceof UnsupportedDrmException) {
                throw (UnsupportedDrmException) e;
            }
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        return new FrameworkMediaDrm(uuid);
    }

    @Override
    public byte[] openSession() throws MediaDrmException {
        return mediaDrm.openSession();
    }

    @Override
    public void closeSession(byte[] sessionId) {
        mediaDrm.closeSession(sessionId);
    }

    @Override
    public KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) throws NotProvisionedException {
        MediaDrm.KeyRequest request = mediaDrm.getKeyRequest(scope, init, mimeType, keyType, optionalParameters);
        return new KeyRequest(request.getData(), request.getDefaultUrl());
    }

    @Override
    public byte[] provideKeyResponse(byte[] scope, byte[] response) throws Exception {
        return mediaDrm.provideKeyResponse(scope, response);
    }

    @Override
    public void restoreKeys(byte[] sessionId, byte[] keySetId) {
        mediaDrm.restoreKeys(sessionId, keySetId);
    }

    @Override
    public Map<String, String> queryKeyStatus(byte[] sessionId) {
        return mediaDrm.queryKeyStatus(sessionId);
    }
}
