package com.cd.sdk.lib.interfaces.downloads;

/**
 * One file to fetch from a URL to a local path, with its size and the bytes fetched so far.
 */
public interface IDownloadable {
    String getUrl();

    String getLocalPath();

    long getSizeInBytes();

    void setSizeInBytes(long sizeInBytes);

    long getDownloadedBytes();

    void setDownloadedBytes(long downloadedBytes);

    /**
     * @return true when a failure of this file should not stop the files after it
     */
    boolean shouldContinueOnDownloadError();
}
