/*
 * Builds the list of audio-track names shown to the user from the content info, keeping only
 * supported tracks. It also maps a position in that list back to the track's manifest index.
 * Caption languages and the current selections are passed straight through from the content info.
 */
package com.evtetec.disneylife.framework.playback;

import com.cd.sdk.lib.daandexoplayer.DaandExoContentInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * this class handles the initial simplification of the list for the CC and Audio UI and manages the translation from displayed index's back to manifest index's.
 */
public class ContentInfoUIManifestTranslator {
    protected DaandExoContentInfo mInfo;
    protected List<String> mAudioListForUi;

    public ContentInfoUIManifestTranslator(DaandExoContentInfo contentInfo) {
        mInfo = contentInfo;
    }

    /**
     * The list is built on the first call and cached, so every later call returns the same list
     * object. Its order follows getAudioTracks.
     */
    public List<String> translateManifestToUIList() {
        if (mAudioListForUi == null) {
            mAudioListForUi = new ArrayList<>();

            for (DaandExoContentInfo.CDAudioTrackInfo audioTrack : mInfo.getAudioTracks()) {
                if (audioTrack.mIsSupported) {
                    mAudioListForUi.add(audioTrack.mName);
                }
            }
        }

        return mAudioListForUi;
    }

    /**
     * Walks the tracks with the same order and filter as translateManifestToUIList, counting
     * supported ones. For example, with tracks [supported idx 0, unsupported idx 1, supported idx
     * 2], UI index 1 returns 2. If index matches no supported track, the count of supported tracks
     * is returned.
     */
    public int translateUISelectionToManifestIndex(int index) {
        int viewableListIndex = 0;

        for (DaandExoContentInfo.CDAudioTrackInfo audioTrack : mInfo.getAudioTracks()) {
            if (audioTrack.mIsSupported) {
                if (index == viewableListIndex){
                    return audioTrack.mIndex;
                }

                viewableListIndex++;
            }
        }

        return viewableListIndex;
    }

    public List<String> getAllCCLanguages() {
        return mInfo.getAllCCLanguages();
    }


    public int getSelectedAudioTrack() {
        return mInfo.getSelectedAudioTrack();
    }

    public Integer getSelectedCCTrack() {
        return mInfo.getSelectedCCTrack();
    }
}
