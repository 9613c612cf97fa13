/*
 * Collects what a download initialization produces in one mutable object. It starts from a
 * DownloadedInfo and is then filled through setters with the media id, content URL, format,
 * sideloaded captions, license token, license flag and an exception. Only isContentProtected
 * derives a value; every other getter returns what was last set.
 */
package com.cd.sdk.lib.models.download;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

public class DownloadInitializationFlowResult{
    private Integer mediaId;
    private String contentUrl;
    private String licenseRequestToken;
    private Enums.MediaFormatType contentFormatType;
    private DownloadedInfo downloadedInfo;
    private List<SideloadedCaption> sideloadedCaptions;
    private boolean licenseAcquired;
    private Exception exception;

    /**
     * Sets only downloadedInfo; the other references stay null and licenseAcquired stays false
     * until set.
     */
    public DownloadInitializationFlowResult(DownloadedInfo downloadedInfo) {
        this.downloadedInfo = downloadedInfo;
    }

    public DownloadedInfo getDownloadedInfo() {
        return downloadedInfo;
    }

    public Exception getException(){ return this.exception; }
    public void setException(Exception e){ this.exception = e; }

    public String getContentUrl()
    {
        return this.contentUrl;
    }
    public void setContentUrl(String contentUrl){ this.contentUrl = contentUrl; }

    public String getLicenseRequestToken()
    {
        return this.licenseRequestToken;
    }
    public void setLicenseRequestToken(String licenseRequestToken){ this.licenseRequestToken = licenseRequestToken; }

    public boolean isContentProtected()
    {
        // Protection depends only on the token: null or "" gives false, and any non-empty token
        // such as "t" gives true; licenseAcquired is not consulted.
        return (this.licenseRequestToken != null && this.licenseRequestToken.length() > 0);
    }

    public Integer getMediaId(){
        return this.mediaId;
    }
    public void setMediaId(Integer mediaId){ this.mediaId = mediaId; }

    public void setContentFormatType(Enums.MediaFormatType contentFormatType){ this.contentFormatType = contentFormatType; }
    public Enums.MediaFormatType getContentFormatType(){ return this.contentFormatType; }

    public void setSideloadedCaptions(List<SideloadedCaption> sideloadedCaptions) { this.sideloadedCaptions = sideloadedCaptions; }
    public List<SideloadedCaption> getSideloadedCaptions() { return this.sideloadedCaptions; }

    /**
     * Replaces the instance given to the constructor.
     */
    public void setDownloadedInfo(DownloadedInfo downloadedInfo){
        this.downloadedInfo = downloadedInfo;
    }

    public boolean getLicenseAcquired()
    {
        return this.licenseAcquired;
    }
    public void setLicenseAcquired(boolean acquired)
    {
        this.licenseAcquired = acquired;
    }

}
