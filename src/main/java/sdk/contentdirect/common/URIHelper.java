package sdk.contentdirect.common;

import android.net.Uri;

import java.io.File;

/**
 * Maps a remote file to its place in a local download directory: the directory plus the path of
 * the URL, so files of one download keep their relative layout.
 */
public class URIHelper {

    public static String buildLocalPath(String url, String localDirectory) {
        String path = Uri.parse(url).getPath();
        if (path == null || path.isEmpty()) {
            path = "/" + Integer.toHexString(url.hashCode());
        }
        return new File(localDirectory, path).getPath();
    }
}
