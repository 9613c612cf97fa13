package com.sollaza.sdk.lib.an.exoplayer.interfaces;

/**
 * Keeps the total and downloaded sizes of a DASH download in step with its items, in the unit its
 * profile counts in.
 */
public interface IDashFileSizeUpdater
{
    /**
     * Stores the total and downloaded sizes of all items on the download.
     */
    void updateTotalSize();

    /**
     * Stores the downloaded size of the items on the download.
     *
     * @return the downloaded size, or null when it could not be worked out
     */
    Long updateDownloadSize();

    /**
     * Stores the final sizes once every item is downloaded.
     */
    void syncDownloadedSize();
}
