package sdk.contentdirect.common.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.cd.sdk.lib.interfaces.playback.ILanguagePersister;

import java.util.List;
import java.util.Locale;

/**
 * Remembers the last language chosen for one kind of track (such as audio or captions) in shared
 * preferences, and picks it again from the languages a new content offers.
 */
public class SharedPreferencesLanguagePersister implements ILanguagePersister {

    private static final String PREFERENCES = "SharedPreferencesLanguagePersister";

    private final SharedPreferences mPreferences;
    private final String mKey;

    public SharedPreferencesLanguagePersister(Context context, String kind) {
        mPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        mKey = "language_" + kind;
    }

    @Override
    public void onLanguageChanged(String language) {
        mPreferences.edit().putString(mKey, language).apply();
    }

    /**
     * The remembered language when offered; otherwise, with useDefault, the one of the device's
     * language or else the first offered; otherwise null.
     */
    @Override
    public String getMatchingSelection(List<String> languages, boolean useDefault) {
        if (languages == null || languages.isEmpty()) {
            return null;
        }
        String saved = mPreferences.getString(mKey, null);
        if (saved != null) {
            for (String language : languages) {
                if (saved.equalsIgnoreCase(language)) {
                    return language;
                }
            }
        }
        if (!useDefault) {
            return null;
        }
        Locale locale = Locale.getDefault();
        for (String language : languages) {
            if (language != null && (language.equalsIgnoreCase(locale.getLanguage())
                    || language.equalsIgnoreCase(locale.getDisplayLanguage()))) {
                return language;
            }
        }
        return languages.get(0);
    }
}
