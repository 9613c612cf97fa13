/*
 * Presenter that holds the audio and caption selections for a player view. setContentInfo wraps
 * the content info in a ContentInfoUIManifestTranslator and runs loadAudioCCTracks. That sets the
 * availability flags and restores saved languages from two SharedPreferences-backed persisters
 * keyed "Audio" and "CC", falling back to the content's own selection. updateLanguageSelection
 * records a new choice, persists its language name and forwards it to the view's player. Audio
 * selections are stored as UI list positions and converted to manifest indexes on the way out;
 * caption selections are CC list positions, with -1 meaning off.
 */
package com.evtetec.disneylife.framework.playback;

import android.content.Context;

import com.cd.sdk.lib.daandexoplayer.DaandExoContentInfo;
import com.cd.sdk.lib.interfaces.playback.IBaseMediaPlayer;
import com.cd.sdk.lib.interfaces.playback.ILanguagePersister;
import com.cd.sdk.lib.interfaces.playback.ILanguageSelectionHelper;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.evtetec.disneylife.views.activities.HorizonVideoPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.common.utilities.SharedPreferencesLanguagePersister;

public class DaandExoPlayerPresenter implements ILanguageSelectionHelper {
    private static final String LOG_TAG = "DaandExoPlayerPresenter";

    private boolean mIsInitialized;

    private boolean mMultiAudioAvailable = false;
    private boolean mCaptionsAvialable = false;
    private boolean mAudioCCLoaded = false;
    private ContentInfoUIManifestTranslator mContentInfoTranslator = null;
    private ILanguagePersister AudioLanguagePersister;
    private ILanguagePersister CCLanguagePersister;
    private Integer mAudioLanguage;
    private Integer mCCLanguage;
    private boolean mAllowedSideLoadedCC;
    private boolean mHasSideLoadedCC;

    public IBaseMediaPlayer _view;

    @Override
    public boolean getMultiAudioAvailable() {
        return mMultiAudioAvailable;
    }

    @Override
    public boolean getCaptionsAvailable() {
        return mCaptionsAvialable;
    }

    public interface INexPlayer extends IBaseMediaPlayer {

        IMediaPlayer getPlayer();

    }

    /**
     * The view must already supply a Context here, because both persisters are created from it.
     */
    public DaandExoPlayerPresenter(IBaseMediaPlayer view) {
        this._view = view;
        AudioLanguagePersister = new SharedPreferencesLanguagePersister(getContext(), "Audio");
        CCLanguagePersister = new SharedPreferencesLanguagePersister(getContext(), "CC");
    }

    /**
     * True only when both sideloaded-caption flags are set.
     */
    private boolean isUsingSideloadedCC() {
        return mHasSideLoadedCC && mAllowedSideLoadedCC;
    }


    /**
     * value is a position in the UI audio list and is converted to a manifest index first. The
     * player is reached by casting the view to HorizonVideoPlayerActivity, so the view must be
     * that type.
     */
    public void setAudioSelection(Integer value) {
        // CONVERT VALUE TO MANIFEST VALUE AND THEN CALL SET AUDIO ON THE PLAYER
        int newSelection = mContentInfoTranslator.translateUISelectionToManifestIndex(value);

        ((HorizonVideoPlayerActivity)_view).getPlayer().setAudioSelection(newSelection);
    }

    /**
     * Caption values reach the player unchanged, including -1 for off.
     */
    public void setCCSelection(Integer value) {
        ((HorizonVideoPlayerActivity)_view).getPlayer().setCCSelection(value);
    }

    @Override
    public void updateLanguageSelection(Enums.LanguageAudioCCEnum type, Integer newValue) {
        switch (type){
            case AUDIO:
                // newValue indexes the UI audio list. That entry's name is persisted so
                // loadAudioCCTracks can match it again by name.
                mAudioLanguage = newValue;

                // Persist the new value
                String audioPreviousKey = mContentInfoTranslator.translateManifestToUIList().get(newValue);
                AudioLanguagePersister.onLanguageChanged(audioPreviousKey);

                setAudioSelection(mAudioLanguage);

                break;
            case CLOSED_CAPTIONS:
                mCCLanguage = newValue;

                // HLS content gives the presenter no content info, so no languages: only "Off" (-1) is applied.
                List<String> CCLanguages = mContentInfoTranslator != null ? mContentInfoTranslator.getAllCCLanguages() : new ArrayList<String>();
                // Double check the value
                if (mCCLanguage < CCLanguages.size()) {
                    // Reached only for values below the list size, so with an empty list only -1
                    // gets through. -1 persists null instead of a language name.
                    String CCPersisterKey = mCCLanguage == -1 ? null : CCLanguages.get(mCCLanguage);
                    CCLanguagePersister.onLanguageChanged(CCPersisterKey);
                   setCCSelection(mCCLanguage);
                }

                break;
        }
    }

    /**
     * Call this before setAudioSelection, an audio change in updateLanguageSelection or
     * getAudioSelectionInManifest, since they use the translator without a null check.
     */
    public void setContentInfo(DaandExoContentInfo contentInfo, Boolean isDownload) {
        // loadAudioCCTracks runs its body once per presenter, so on later calls only the
        // translator is replaced.
        mContentInfoTranslator = new ContentInfoUIManifestTranslator(contentInfo);
        loadAudioCCTracks();
        mIsInitialized = true;
    }


    @Override
    public int getAudioSelection() {
        // Falls back to 0, the first UI entry, until a selection is loaded or made.
        return mAudioLanguage == null ? 0 : mAudioLanguage;
    }


    @Override
    public Integer getCCSelection() {
        // Null until loaded or set.
        return mCCLanguage;
    }


    public Integer getAudioSelectionInManifest() {
        // Converts the stored UI position into the manifest index the player uses.
        return mContentInfoTranslator.translateUISelectionToManifestIndex(getAudioSelection());
    }


    public String getPreferredAudioLanguage() {
        // Matches the saved audio language against the UI audio names, passing true as audio does
        // in loadAudioCCTracks, while captions pass false.
        return AudioLanguagePersister.getMatchingSelection(mContentInfoTranslator.translateManifestToUIList(), true);
    }


    public Context getContext() {
        return _view.getContext();
    }


    public List<String> getAllAudioLanguages() {
        // Returns null rather than an empty list before setContentInfo, so callers must check.
        return mContentInfoTranslator == null ? null : mContentInfoTranslator.translateManifestToUIList();
    }


    public List<String> getAllCCLanguages() {
        return mContentInfoTranslator == null ? null : mContentInfoTranslator.getAllCCLanguages();
    }

    public boolean containsCCTracks() {
        // Returns false only when sideloaded captions are not in use and no caption languages are
        // available. For example, with no translator yet and no sideloaded captions, it returns
        // false.
        if ( (!mAllowedSideLoadedCC || !mHasSideLoadedCC) &&
                (mContentInfoTranslator == null || mContentInfoTranslator.getAllCCLanguages().isEmpty()) ) {
            return false;
        } else {
            return true;
        }
    }

    public boolean containsAudioTracks() {
        return mContentInfoTranslator != null && !mContentInfoTranslator.translateManifestToUIList().isEmpty();
    }

    /**
     * Reverse mapping that tries each UI position. For example, manifest index 2 with UI positions
     * mapping to [0, 2] gives 1. Returns null for a null index or for an index that belongs to no
     * supported track.
     */
    private Integer manifestToUIAudioIndex(Integer manifestIndex) {
        int count = mContentInfoTranslator.translateManifestToUIList().size();
        for (int i = 0; i < count; i++) {
            if (manifestIndex != null && manifestIndex == mContentInfoTranslator.translateUISelectionToManifestIndex(i)) {
                return i;
            }
        }
        return null;
    }


    public void loadAudioCCTracks() {
        // Guarded so the body runs at most once, and only after a translator exists.
        if (mContentInfoTranslator != null && !mAudioCCLoaded) {
            mAudioCCLoaded = true;

            // Multiple audio options means more than one supported track.
            if (mContentInfoTranslator.translateManifestToUIList().size() > 1) {
                mMultiAudioAvailable = true;
            }

            if (!isUsingSideloadedCC() && mContentInfoTranslator.getAllCCLanguages().size() > 0) {
                mCaptionsAvialable = true;
            }

            // Load and select previously selected audio track selection
            String previousAudioSelection = AudioLanguagePersister.getMatchingSelection(mContentInfoTranslator.translateManifestToUIList(), true);
            // A saved name wins over the content's selection. Without one, the content's selected
            // manifest track is mapped back to a UI position, which is null if that track is
            // unsupported.
            mAudioLanguage = previousAudioSelection == null ? manifestToUIAudioIndex(mContentInfoTranslator.getSelectedAudioTrack()) : mContentInfoTranslator.translateManifestToUIList().indexOf(previousAudioSelection);



            // Load and select previously selected CC track selection
            String previousCCSelection = CCLanguagePersister.getMatchingSelection(mContentInfoTranslator.getAllCCLanguages(), false);
            List<String> ccLanguages = mContentInfoTranslator.getAllCCLanguages();
            // A saved caption name becomes its position in the CC list; otherwise the content's
            // own selected caption track is used as is.
            if (ccLanguages != null && ccLanguages.size() > 0 && previousCCSelection != null ) {
                mCCLanguage = mContentInfoTranslator.getAllCCLanguages().indexOf(previousCCSelection);
            } else {
                mCCLanguage = mContentInfoTranslator.getSelectedCCTrack();
            }
        }
    }
}
