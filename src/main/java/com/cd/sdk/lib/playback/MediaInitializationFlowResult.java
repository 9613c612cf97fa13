/*
 * Mutable holder that MediaInitializationFlow fills step by step and hands to its delegate. It
 * carries the view-content response and the URL, token, format and media id parsed from it, the
 * metadata response, the loaded captions and whether the flow was cancelled. Each value stays null
 * or false until its step sets it.
 */
package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.models.enums.Enums.MediaFormatType;
import com.cd.sdk.lib.models.playback.SideloadedCaption;

import java.util.List;

import sdk.contentdirect.webservice.message.RetrieveMediaMetadata;
import sdk.contentdirect.webservice.message.ViewContent;

public class MediaInitializationFlowResult {
    private String contentUrl;
    private boolean isProtected;
    private String licenseRequestToken;
    private MediaFormatType contentFormatType;
    private Integer mediaId;
    private ViewContent.Response viewContentResponse;
    private RetrieveMediaMetadata.Response media;
    private List<SideloadedCaption> sideLoadedCaptionList;
    private boolean wasCancelled = false;

    public boolean getWasCancelled() {
        return this.wasCancelled;
    }

    public void setWasCancelled(boolean wasCancelled) {
        this.wasCancelled = wasCancelled;
    }

    public ViewContent.Response getViewContentResponse() {
        return viewContentResponse;
    }

    public void setViewContentResponse(ViewContent.Response viewContentResponse) {
        this.viewContentResponse = viewContentResponse;
    }

    public RetrieveMediaMetadata.Response getMedia() {
        return media;
    }

    public void setMedia(RetrieveMediaMetadata.Response media) {
        this.media = media;
    }

    public List<SideloadedCaption> getSideLoadedCaptionList() {
        return this.sideLoadedCaptionList;
    }

    public void setSideLoadedCaptionList(List<SideloadedCaption> sideLoadedCaptionList) {
        this.sideLoadedCaptionList = sideLoadedCaptionList;
    }

    /**
     * Picks captions for the language from the stored metadata; leaves the current list unchanged
     * when no metadata is stored.
     */
    @Deprecated
    public void setSideLoadedCaptionList(String language) {
        if (media != null && media.Media != null) {
            this.sideLoadedCaptionList = media.Media.getSideloadedCaptions(language);
        }
    }

    /**
     * Returns captions for the language from the stored metadata without storing them; null when
     * no metadata is stored.
     */
    @Deprecated
    public List<SideloadedCaption> getSideLoadedCaptions(String language) {
        List<SideloadedCaption> selectedCaptions = null;
        if (media != null && media.Media != null) {
            selectedCaptions = media.Media.getSideloadedCaptions(language);
        }
        return selectedCaptions;
    }

    /**
     * Falls back to 0 when there is no view-content response or it has no progress value.
     */
    public int getStartPositionSeconds() {
        int startPositionSeconds = 0;
        if (viewContentResponse != null && viewContentResponse.ProgressSeconds != null) {
            startPositionSeconds = viewContentResponse.ProgressSeconds;
        }

        return startPositionSeconds;
    }

    /**
     * Requires a stored view-content response; with none this throws NullPointerException, which
     * is why the flow checks for a response before closing a stream.
     */
    public String getViewContentReference(){
        return this.viewContentResponse.ViewContentReference;
    }

    public String getContentUrl() {
        return this.contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public boolean getIsProtected() {
        return this.isProtected;
    }

    public void setIsProtected(boolean isProtected) {
        this.isProtected = isProtected;
    }

    public String getLicenseRequestToken() {
        return this.licenseRequestToken;
    }

    public void setLicenseRequestToken(String licenseRequestToken) {
        this.licenseRequestToken = licenseRequestToken;
    }

    public Integer getMediaId() {
        return mediaId;
    }

    public void setMediaId(Integer mediaId) {
        this.mediaId = mediaId;
    }

    public void setContentFormatType(MediaFormatType contentFormatType) {
        this.contentFormatType = contentFormatType;
    }

    public MediaFormatType getContentFormatType(){
        return this.contentFormatType;
    }
}
