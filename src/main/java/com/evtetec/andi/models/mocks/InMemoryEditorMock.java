/*
 * Writes preference values into a map that the caller supplies, storing each number or boolean as
 * its String.valueOf text so that a map-backed reader can parse it back. Each put, remove and
 * clear call changes the map at once and returns this for chaining, so commit and apply have
 * nothing pending to flush.
 */
package com.evtetec.andi.models.mocks;

import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

public class InMemoryEditorMock implements SharedPreferences.Editor {
    /**
     * This map is shared with whoever built the editor, and writes land in it directly, with no
     * separate pending batch.
     */
    Map<String, String> data;

    public InMemoryEditorMock(final Map<String, String> data) {
        this.data = data;
    }

    @Override
    public SharedPreferences.Editor putString(final String key, final String value) {
        data.put(key, value);
        return this;
    }

    @Override
    public SharedPreferences.Editor putStringSet(final String key, final Set<String> values) {
        return this;
    }

    @Override
    public SharedPreferences.Editor putInt(final String key, final int value) {
        // The value is stored as decimal text, so 42 becomes "42", which
        // InMemorySharedPreferencesMock.getInt turns back into 42 with Integer.valueOf.
        data.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public SharedPreferences.Editor putLong(final String key, final long value) {
        data.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public SharedPreferences.Editor putFloat(final String key, final float value) {
        data.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public SharedPreferences.Editor putBoolean(final String key, final boolean value) {
        data.put(key, String.valueOf(value));
        return this;
    }

    @Override
    public SharedPreferences.Editor remove(final String key) {
        data.remove(key);
        return this;
    }

    @Override
    public SharedPreferences.Editor clear() {
        data.clear();
        return this;
    }

    @Override
    public boolean commit() {
        // Returns true because the put, remove and clear calls above have already written to the
        // map.
        return true;
    }

    @Override
    public void apply() {
        // Do nothing
    }
}
