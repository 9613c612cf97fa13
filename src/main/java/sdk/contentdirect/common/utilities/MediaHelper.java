/*
 * The URL is lower-cased and any query is cut off before the path's ending is matched, so
 * "Video.MPD?t=1" still reads as DASH.
 */
package sdk.contentdirect.common.utilities;

import com.cd.sdk.lib.models.enums.Enums.MediaFormatType;

import java.util.Locale;

/**
 * Tells a media format from its URL.
 */
public class MediaHelper {

    /**
     * The format the URL's path names, or null when it names none.
     */
    public static MediaFormatType getFormatType(String url) {
        if (url == null) {
            return null;
        }
        // Locale.US keeps the lower-casing independent of the device's locale.
        String path = url.toLowerCase(Locale.US);
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (path.endsWith(".mpd")) {
            return MediaFormatType.Dash;
        } else if (path.endsWith(".m3u8")) {
            return MediaFormatType.HLS;
        } else if (path.endsWith(".ism/manifest") || path.endsWith(".isml/manifest")) {
            return MediaFormatType.SmoothStreaming;
        } else if (path.endsWith(".ismv")) {
            return MediaFormatType.ISMV;
        } else if (path.endsWith(".mp4")) {
            return MediaFormatType.MP4;
        }
        // Any other ending gives null. So does a fragment after the extension, as in "a.mp4#x".
        return null;
    }
}
