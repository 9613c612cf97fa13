// Stand-in for ExoPlayer 2.5's drm.MediaDrmCallback: sends a DRM key request to a licence server.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public interface MediaDrmCallback {

    /** Returns the licence server's response to the request. */
    byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception;
}
