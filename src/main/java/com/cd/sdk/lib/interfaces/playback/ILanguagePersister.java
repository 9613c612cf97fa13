package com.cd.sdk.lib.interfaces.playback;

import java.util.List;

/**
 * Remembers the language last chosen, for audio or captions.
 */
public interface ILanguagePersister {
    void onLanguageChanged(String language);

    /**
     * @return the entry of languages that matches the remembered choice
     */
    String getMatchingSelection(List<String> languages, boolean useDefault);
}
