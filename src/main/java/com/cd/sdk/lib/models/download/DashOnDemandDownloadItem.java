package com.cd.sdk.lib.models.download;

/**
 * One file of a DASH download (an initialisation segment, a media segment or a whole
 * representation): where it comes from and goes to, its track and position in the manifest, and
 * its sizes in bytes. The hash key is the MD5 of its URL.
 */
public class DashOnDemandDownloadItem {
    public Integer id;
    public int dashDownloadId;
    public int periodIndex;
    public int adaptationSetIndex;
    /**
     * An Enums.MediaTrackType value.
     */
    public int trackType;
    public int bitRate;
    public String language;
    public String url;
    public String localPath;
    public String hashKey;
    public long sizeInBytes;
    public long downloadedBytes;

    public DashOnDemandDownloadItem() {
    }

    public DashOnDemandDownloadItem(int periodIndex, int adaptationSetIndex, int trackType, int bitRate, String language) {
        this.periodIndex = periodIndex;
        this.adaptationSetIndex = adaptationSetIndex;
        this.trackType = trackType;
        this.bitRate = bitRate;
        this.language = language;
    }
}
