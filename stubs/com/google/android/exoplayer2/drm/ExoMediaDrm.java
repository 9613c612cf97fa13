// Stand-in for ExoPlayer 2.5's drm.ExoMediaDrm: the calls made on a platform MediaDrm.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrmException;
import android.media.NotProvisionedException;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike ExoPlayer's ExoMediaDrm, this stub declares no provisioning requests, event listener,
 * properties, release or createMediaCrypto.
 */
public interface ExoMediaDrm<T extends ExoMediaCrypto> {

    final class KeyRequest {

        private final byte[] data;
        private final String defaultUrl;

        public KeyRequest(byte[] data, String defaultUrl) {
            this.data = data;
            this.defaultUrl = defaultUrl;
        }

        public byte[] getData() {
            return data;
        }

        public String getDefaultUrl() {
            return defaultUrl;
        }
    }

    byte[] openSession() throws MediaDrmException;

    void closeSession(byte[] sessionId);

    KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
            HashMap<String, String> optionalParameters) throws NotProvisionedException;

    byte[] provideKeyResponse(byte[] scope, byte[] response) throws Exception;

    void restoreKeys(byte[] sessionId, byte[] keySetId);

    Map<String, String> queryKeyStatus(byte[] sessionId);
}
