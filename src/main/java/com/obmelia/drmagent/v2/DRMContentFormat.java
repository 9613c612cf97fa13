package com.obmelia.drmagent.v2;

/**
 * The delivery format of a content.
 */
public enum DRMContentFormat {
    HTTP_LIVE_STREAMING, SMOOTH_STREAMING, MPEG_DASH, MP4, PIFF
}
