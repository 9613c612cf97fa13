package com.cd.sdk.lib.models.download;

import android.net.Uri;
import android.util.Base64;

import java.io.File;

/**
 * A downloaded DASH content: its manifest URL, the folder its files go to, the offline licence key
 * set id (kept as Base64 text) and its total and downloaded sizes in bytes.
 */
public class DashDownload {
    static final String DEFAULT_MANIFEST_FILE_NAME = "manifest.mpd";

    public Integer id;
    public String contentUrl;
    public String localPath;
    public String drmKeyId;
    public int profile;
    public Long size;
    public Long downloadedSize;

    /**
     * @return the local path of the manifest: the manifest URL's file name in the download folder,
     * or null while no folder is set
     */
    public String getManifestLocalPath() {
        if (localPath == null || contentUrl == null) {
            return null;
        }
        String fileName = Uri.parse(contentUrl).getLastPathSegment();
        return new File(localPath, fileName != null ? fileName : DEFAULT_MANIFEST_FILE_NAME).getPath();
    }

    /**
     * @return the offline licence key set id, or null when none is stored
     */
    public byte[] getDrmKeyIdByteArray() {
        if (drmKeyId == null || drmKeyId.isEmpty()) {
            return null;
        }
        return Base64.decode(drmKeyId, Base64.NO_WRAP);
    }

    protected static String convertByteArrayToString(byte[] bytes) {
        return bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * @return true once something was downloaded and the downloaded size has reached the total
     */
    public boolean isFullyDownloaded() {
        return downloadedSize != null && downloadedSize > 0 && size != null && downloadedSize >= size;
    }
}
