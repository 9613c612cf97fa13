/*
 * Holds caption and audio track formats for ExoPlayer playback and derives the inherited language
 * lists from them, either set directly or rebuilt from the formats set last.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import com.cd.sdk.lib.models.playback.TrackFormat;
import com.cd.sdk.lib.playback.ContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Content Info for play back through EXO player SDK
 */

final public class AscExoContentInfo extends ContentInfo {

    private List<TrackFormat> ccTrackFormats;
    private List<TrackFormat> audioTrackFormats;

    public void setAudioLanguages(List<String> languages) {
        mAllAudioLanguages = languages;
    }

    void setCCLanguages(List<String> ccLanguages) {
        mAllCCLanguages = ccLanguages;
    }

    void setCCTrackFormats(List<TrackFormat> ccTrackFormats) {
        this.ccTrackFormats = ccTrackFormats;
    }

    public List<TrackFormat> getCCTrackFormats() {
        return ccTrackFormats;
    }

    void setAudioTrackFormats(List<TrackFormat> audioTrackFormats) {
        this.audioTrackFormats = audioTrackFormats;
    }

    public List<TrackFormat> getAudioTrackFormats() {
        return audioTrackFormats;
    }

    void populateCCLanguages() {
        // A fresh list replaces any earlier one, so repeated calls never accumulate entries; null
        // formats leave it empty.
        mAllCCLanguages = new ArrayList<>();
        collectLanguages(ccTrackFormats, mAllCCLanguages);
    }

    void populateAudioLanguages() {
        mAllAudioLanguages = new ArrayList<>();
        collectLanguages(audioTrackFormats, mAllAudioLanguages);
    }

    private void collectLanguages(List<TrackFormat> trackFormats, List<String> languages) {

        if (trackFormats != null) {
            for (TrackFormat trackFormat : trackFormats) {
                // Adds one entry per format, in order, keeping duplicates and nulls: formats in
                // en, en, fr give [en, en, fr].
                languages.add(trackFormat.Language);
            }
        }
    }

    /**
     * Call after both format lists are set, or the unset side becomes an empty list.
     */
    void populateAllLanguages() {
        populateCCLanguages();
        populateAudioLanguages();
    }


}
