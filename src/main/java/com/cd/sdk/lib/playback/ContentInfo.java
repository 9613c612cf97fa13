package com.cd.sdk.lib.playback;

import com.cd.sdk.lib.models.playback.TrackFormat;

import java.util.List;

/**
 * Abstraction that provides access to the available audio and closed caption
 * languages of content and the selected tracks.
 */
public abstract class ContentInfo {
    protected List<String> mAllAudioLanguages;
    protected List<String> mAllCCLanguages;
    protected int mSelectedAudioTrack;
    /**
     * A nullable Integer, unlike the audio track index, which is a primitive that defaults to 0.
     */
    protected Integer mSelectedCCTrack;

    public ContentInfo() {

    }

    /**
     * No-op here; subclasses may override it.
     */
    public void setVideoTracks(List<TrackFormat> videoTracks) {
    }

    public List<String> getAllCCLanguages() {
        return mAllCCLanguages;
    }

    public Integer getSelectedCCTrack() {
        return mSelectedCCTrack;
    }

    public int getSelectedAudioTrack() {
        return mSelectedAudioTrack;
    }

    public List<String> getAllAudioLanguages() {
        return mAllAudioLanguages;
    }
}
