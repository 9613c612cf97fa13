/*
 * Builds an audio-language change media event. It stores the player position under "ppos", the new
 * language under "mal", the language it replaced under "pmal" and AUDIO_LANG_CHANGE under "mat". A
 * CTOException from any put stops the sequence; all four arguments are logged and null is
 * returned.
 */
package com.evtetec.data.analytics.builders.media.standard;

import com.evtetec.data.analytics.builders.CTOMediaBuilder;
import com.evtetec.data.analytics.common.MediaEventType;
import com.evtetec.data.analytics.exception.CTOException;

import java.io.Serializable;
import java.util.Arrays;

public class AudioLanguageChangeBuilder extends CTOMediaBuilder {

    private AudioLanguageChangeBuilder(InitMediaBuilder initMediaBuilder) {
        super(initMediaBuilder);
    }

    public static AudioLanguageChangeBuilder createAudioLanguageChangeBuilder(InitMediaBuilder initMediaBuilder, Float playerPosition,
                                                                              String currentAudioLanguage, String previousAudioLanguage) {
        AudioLanguageChangeBuilder audioLanguageChangeBuilder = new AudioLanguageChangeBuilder(initMediaBuilder);
        try {
            audioLanguageChangeBuilder.putVal("ppos", playerPosition);
            // Both languages are plain Strings, so swapping the current and previous arguments
            // would silently swap what lands in "mal" and "pmal".
            audioLanguageChangeBuilder.putVal("mal", currentAudioLanguage);
            audioLanguageChangeBuilder.putVal("pmal", previousAudioLanguage);
            audioLanguageChangeBuilder.putVal("mat", MediaEventType.AUDIO_LANG_CHANGE);
        } catch (CTOException e) {
            audioLanguageChangeBuilder.logInvalidParameters(Arrays.asList("initMediaBuilder", "playerPosition", "currentAudioLanguage", "previousAudioLanguage"),
                    Arrays.asList(new Serializable[]{initMediaBuilder, playerPosition, currentAudioLanguage, previousAudioLanguage}));
            return null;
        }
        return audioLanguageChangeBuilder;
    }
}
