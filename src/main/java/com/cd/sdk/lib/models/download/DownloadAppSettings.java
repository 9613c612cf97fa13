package com.cd.sdk.lib.models.download;

/**
 * The user's download settings that the download service follows.
 */
public class DownloadAppSettings {
    private final boolean canDownloadOverData;
    private final boolean canDownloadToExternalStorage;

    public DownloadAppSettings(boolean canDownloadOverData, boolean canDownloadToExternalStorage) {
        this.canDownloadOverData = canDownloadOverData;
        this.canDownloadToExternalStorage = canDownloadToExternalStorage;
    }

    /**
     * @return true when downloads may use the mobile network, not only Wi-Fi
     */
    public boolean canDownloadOverData() {
        return canDownloadOverData;
    }

    public boolean canDownloadToExternalStorage() {
        return canDownloadToExternalStorage;
    }
}
