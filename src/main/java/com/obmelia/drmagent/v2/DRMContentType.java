/*
 * Ties each content type to its MIME string, which getContentType returns. The first four
 * constants are HLS playlist types and the last three are PlayReady types.
 */
package com.obmelia.drmagent.v2;

/**
 * The content types of HLS playlists and of PlayReady entitlement data.
 */
public enum DRMContentType {
    DRM_MIMETYPE_M3U("audio/x-mpegurl"),
    DRM_MIMETYPE_M3U8_APPLE("application/vnd.apple.mpegurl"),
    DRM_MIMETYPE_M3U_ALT("application/x-mpegurl"),
    DRM_MIMETYPE_M3U_AUDIO_ONLY("audio/mpegurl"),
    DRM_MIMETYPE_PR_INITIATOR_XML_STRING("application/vnd.ms-playready.initiator+xml"),
    DRM_MIMETYPE_PR_LICENSE_STRING("application/vnd.ms-playready.license"),
    DRM_MIMETYPE_PR_REVOCATION_DATA("application/vnd.ms-playready.revocation");

    /**
     * Fixed per constant in the enum constructor and never changed afterwards.
     */
    private final String mimeType;

    DRMContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentType() {
        return mimeType;
    }
}
