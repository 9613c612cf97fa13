// Stand-in for ExoPlayer 2.5's drm.DrmInitData: the DRM scheme data (e.g. a Widevine PSSH) of protected media.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class DrmInitData {

    public static final class SchemeData {

        public final UUID uuid;
        public final String mimeType;
        public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
        }
    }

    private final SchemeData[] schemeDatas;

    public DrmInitData(SchemeData... schemeDatas) {
        this.schemeDatas = schemeDatas;
    }

    /** The data for the given scheme, or null. */
    public SchemeData get(UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            if (uuid.equals(schemeData.uuid)) {
                return schemeData;
            }
        }
        return null;
    }
}
