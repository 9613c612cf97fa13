package com.cd.sdk.lib.obmelia.utilities;

import com.cd.sdk.lib.models.enums.Enums;
import com.obmelia.drmagent.v2.DRMContentFormat;

import java.net.URI;
import java.util.Locale;

/**
 * Tells the DRM agent which format a content is in.
 */
public class ContentHelper {

    /**
     * The format the media format type names; without one, the format the URL's path shows
     * (".m3u8", ".mpd", ".mp4", ".ismv", else a Smooth Streaming "Manifest").
     */
    public static DRMContentFormat getContentFormatFromUrl(URI contentUri, Enums.MediaFormatType mediaFormatType) {
        if (mediaFormatType != null) {
            switch (mediaFormatType) {
                case HLS: return DRMContentFormat.HTTP_LIVE_STREAMING;
                case Dash: return DRMContentFormat.MPEG_DASH;
                case MP4: return DRMContentFormat.MP4;
                case ISMV: return DRMContentFormat.PIFF;
                default: return DRMContentFormat.SMOOTH_STREAMING;
            }
        }
        String path = String.valueOf(contentUri.getPath()).toLowerCase(Locale.US);
        if (path.endsWith(".m3u8") || path.endsWith(".m3u")) {
            return DRMContentFormat.HTTP_LIVE_STREAMING;
        } else if (path.endsWith(".mpd")) {
            return DRMContentFormat.MPEG_DASH;
        } else if (path.endsWith(".mp4")) {
            return DRMContentFormat.MP4;
        } else if (path.endsWith(".ismv")) {
            return DRMContentFormat.PIFF;
        }
        return DRMContentFormat.SMOOTH_STREAMING;
    }
}
