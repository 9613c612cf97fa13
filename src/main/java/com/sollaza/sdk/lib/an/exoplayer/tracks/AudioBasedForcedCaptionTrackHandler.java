package com.sollaza.sdk.lib.an.exoplayer.tracks;

import android.util.SparseArray;

import com.cd.sdk.lib.models.playback.TrackFormat;
import com.cd.sdk.lib.playback.captions.IForcedCaptionTrackHandler;
import com.cd.sdk.lib.playback.captions.ITrackSwitcher;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.common.utilities.ListUtil;

/**
 * When no caption is chosen explicitly, this follows the audio language. Default tracks are
 * candidates for automatic selection, and non-default tracks make up the user-selectable list.
 */
public class AudioBasedForcedCaptionTrackHandler implements IForcedCaptionTrackHandler, ITrackSwitcher.Listener {

    private IForcedCaptionTrackHandler.InitArgs initArgs;
    private boolean subtitleSelected;
    private SparseArray<TrackFormat> nonDefaultCaptionTracks;
    private String audioLanguage;

    @Override
    public void initialize(InitArgs args) {
        initArgs = args;
        nonDefaultCaptionTracks = buildNonDefaultTracks(args.CaptionTracks);
    }

    /**
     * Keys are positions in the full caption list. Iterating by valueAt keeps the original list
     * order.
     */
    private SparseArray<TrackFormat> buildNonDefaultTracks(List<TrackFormat> allCaptionTracks) {
        SparseArray<TrackFormat> nonDefaultTracks = new SparseArray<>();
        if (ListUtil.isNotNullOrEmpty(allCaptionTracks)) {
            for (int i = 0; i < allCaptionTracks.size(); i++) {
                TrackFormat track = allCaptionTracks.get(i);
                if (!track.IsDefault) {
                    nonDefaultTracks.put(i, track);
                }
            }
        }

        return nonDefaultTracks;
    }

    @Override
    public List<String> getNonForcedCaptionTracks() {
        // Positions in this list are the indices that setCaptionTrack expects. They are not
        // indices into InitArgs.CaptionTracks.
        List<String> captionLanguages = new ArrayList<>();
        if (nonDefaultCaptionTracks != null) {
            for (int i = 0; i < nonDefaultCaptionTracks.size(); i++) {
                captionLanguages.add(nonDefaultCaptionTracks.valueAt(i).Language);
            }
        }
        return captionLanguages;
    }

    /**
     * Sets the caption track for the media player. The index refers to the list provided by
     * getNonForcedCaptionTracks; a null or negative index selects the default caption for the current audio language.
     */
    @Override
    public void setCaptionTrack(Integer trackSelected) {
        // Cleared first, so an explicit choice stops later audio changes from reselecting
        // captions. Only the automatic path sets it back to true.
        subtitleSelected = false;
        if (trackSelected == null || trackSelected < 0) {
            selectCaptionForLanguage(audioLanguage);
            return;
        }

        Integer captionIndex = null;
        // An index beyond the non-default count leaves captionIndex null, and that null is passed
        // to setSubtitleTrack. indexOf maps to the first equal entry in the full list.
        if (nonDefaultCaptionTracks != null && nonDefaultCaptionTracks.size() > trackSelected) {
            TrackFormat caption = nonDefaultCaptionTracks.valueAt(trackSelected);
            captionIndex = initArgs.CaptionTracks.indexOf(caption);
        }

        initArgs.TrackSwitcher.setSubtitleTrack(captionIndex);
    }

    /**
     * Notifies of a change to the selected audio track
     */
    @Override
    public void onAudioLanguageChanged(Integer value) {
        if (value != null) {
            // The index is assumed valid for InitArgs.AudioTracks. Captions are reselected only
            // when the current selection was made automatically.
            audioLanguage = initArgs.AudioTracks.get(value).Language;
            if (subtitleSelected) {
                selectCaptionForLanguage(audioLanguage);
            }
        }
    }

    /**
     * Notifies of a change to the selected text track
     */
    @Override
    public void onCaptionTrackLanguageChanged(Integer value) {

    }

    private void selectCaptionForLanguage(String language) {
        // Find the default caption track matching the language, remembering the first default track.
        Integer firstDefaultCaption = null, selectedIndex = null;
        // With several default tracks in the same language, the last one matched wins. indexOf
        // resolves equal entries to the earliest position.
        for (TrackFormat t : initArgs.CaptionTracks) {
            if (!t.IsDefault)
                continue;
            if (firstDefaultCaption == null) {
                firstDefaultCaption = initArgs.CaptionTracks.indexOf(t);
            }

            // language is null until an audio change arrives. In that case nothing matches and the
            // first default track is used.
            if (t.Language.equalsIgnoreCase(language)) {
                selectedIndex = initArgs.CaptionTracks.indexOf(t);
            }
        }

        // Use first default track. In order for this to be null, no caption track may be default.
        selectedIndex = (selectedIndex == null) ? firstDefaultCaption : selectedIndex;

        if (selectedIndex != null) {
            initArgs.TrackSwitcher.setSubtitleTrack(selectedIndex);
            subtitleSelected = true;
        } else {
            subtitleSelected = false;
            initArgs.TrackSwitcher.setSubtitleTrack(null);
        }
    }
}
