/*
 * Serves preference reads from a private HashMap of strings. Each typed getter parses the stored
 * text with the boxed type's valueOf and falls back to the caller's default only when the key has
 * no value. This matches the text encoding that InMemoryEditorMock writes, so a value stored as
 * "42" comes back from getInt as 42. Registering or unregistering a listener has no effect.
 */
package com.evtetec.andi.models.mocks;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class InMemorySharedPreferencesMock implements SharedPreferences {
    /**
     * Keys map to the text form of their values, and a lookup that finds nothing is the only case
     * in which a getter returns its default.
     */
    private Map<String,String> data;

    public InMemorySharedPreferencesMock() {
        data = new HashMap<>();
    }

    private String get(final String key) {
        return data.get(key);
    }

    //region Interface methods

    @Override
    public Map<String, ?> getAll() {
        return data;
    }

    @Override
    public String getString(final String key, final String defValue) {
        String result = get(key);
        return result == null ? defValue : result;
    }

    @Override
    public Set<String> getStringSet(final String key, final Set<String> defValues) {
        return defValues;
    }

    @Override
    public int getInt(final String key, final int defValue) {
        String result = get(key);
        // Stored text that is not a number, such as "abc", makes Integer.valueOf throw
        // NumberFormatException instead of returning defValue.
        return result != null ? Integer.valueOf(result) : defValue;
    }

    @Override
    public long getLong(final String key, final long defValue) {
        String result = get(key);
        return result != null ? Long.valueOf(result) : defValue;
    }

    @Override
    public float getFloat(final String key, final float defValue) {
        String result = get(key);
        return result != null ? Float.valueOf(result) : defValue;
    }

    @Override
    public boolean getBoolean(final String key, final boolean defValue) {
        String result = get(key);
        // Boolean.valueOf never throws here: any text other than "true", ignoring case, gives
        // false, so "1" reads as false.
        return result != null ? Boolean.valueOf(result) : defValue;
    }

    @Override
    public boolean contains(final String key) {
        // This tests whether the key is present, so a key mapped to null counts as contained even
        // though getString returns the default for it.
        return data.containsKey(key);
    }

    @Override
    public Editor edit() {
        return null;
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
    }

    //endregion
}
