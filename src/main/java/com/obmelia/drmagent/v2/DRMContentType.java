package com.obmelia.drmagent.v2;

/**
 * The content types that announce an HLS playlist.
 */
public enum DRMContentType {
    DRM_MIMETYPE_M3U("audio/x-mpegurl"),
    DRM_MIMETYPE_M3U8_APPLE("application/vnd.apple.mpegurl"),
    DRM_MIMETYPE_M3U_ALT("application/x-mpegurl"),
    DRM_MIMETYPE_M3U_AUDIO_ONLY("audio/mpegurl");

    private final String mimeType;

    DRMContentType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getContentType() {
        return mimeType;
    }
}
