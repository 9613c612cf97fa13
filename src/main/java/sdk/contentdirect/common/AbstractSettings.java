/*
 * Gives subclasses typed read and write access to a private SharedPreferences file named from a
 * fixed prefix and the user, so each user's values are kept apart. Every write uses commit, which
 * stores to disk before returning.
 */
package sdk.contentdirect.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Base of settings kept in shared preferences, one preferences file per user.
 */
public abstract class AbstractSettings {

    private static final String preferencesPrefix = "AbstractSettings_";

    protected Context mContext;
    private final SharedPreferences mPreferences;

    public AbstractSettings(Context context, String user) {
        mContext = context;
        mPreferences = context.getSharedPreferences(preferencesPrefix + user, Context.MODE_PRIVATE);
    }

    protected String loadSharedString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    protected Integer loadSharedInteger(String key, Integer defaultValue) {
        // Presence is checked first because getInt needs a primitive default; an absent key
        // returns defaultValue, which may be null.
        if (!mPreferences.contains(key)) {
            return defaultValue;
        }
        return mPreferences.getInt(key, 0);
    }

    protected void saveShared(String key, Integer value) {
        // Null removes the key, so the next load returns the caller's default.
        if (value == null) {
            mPreferences.edit().remove(key).commit();
        } else {
            mPreferences.edit().putInt(key, value).commit();
        }
    }

    protected void savedShared(String key, String value) {
        mPreferences.edit().putString(key, value).commit();
    }
}
