package com.cd.sdk.lib.interfaces.playback;

import android.content.Context;

import com.cd.sdk.lib.models.enums.Enums;

import java.util.List;

/**
 * Provides Language Helper functions
 */
public interface ILanguageSelectionHelper {

    /**
     * Returns the current context
     * @return The context
     */
    Context getContext();


    /**
     * Returns a boolean indicating whether the current format supports multiple audio tracks
     * @return A boolean indicating whether the current format supports multiple audio tracks
     */
    boolean getMultiAudioAvailable();


    /**
     * Returns a boolean indicating whether the current format supports caption tracks
     * @return A boolean indicating whether the current format supports caption tracks
     */
    boolean getCaptionsAvailable();


    /**
     * Returns the selected index of the current audio track
     * @return The selected index of the current audio track
     */
    int getAudioSelection();

    /**
     * Returns the selected index of the current caption track
     * @return The selected index of the current caption track
     */
    Integer getCCSelection();

    /**
     * Returns a list of all available CC languages
     * @return A list of all available CC languages
     */
    List<String> getAllCCLanguages();

    /**
     * Returns a list of all available audio languages
     * @return A list of all available audio languages
     */
    List<String> getAllAudioLanguages();


    /**
     * Updates the type of Language selection (Audio or CC)
     * @param languageSelectionTypeOption A LanguageAudioCC enum representing the toggled Language type for the selected language
     * @param selectedLanguageIndex The preferred language index
     */
    void updateLanguageSelection(Enums.LanguageAudioCCEnum languageSelectionTypeOption, Integer selectedLanguageIndex);

    /**
     * Returns a boolean indicating whether any CC tracks exist
     * @return A boolean indicating whether any CC tracks exist
     */
    boolean containsCCTracks();


    /**
     * Returns a boolean indicating whether any audio tracks exist
     * @return A boolean indicating whether any audio tracks exist
     */
    boolean containsAudioTracks();

}
