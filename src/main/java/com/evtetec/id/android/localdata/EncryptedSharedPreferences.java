package com.evtetec.id.android.localdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evtetec.id.android.DIDLogger;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Private preferences whose string values are stored AES-GCM encrypted (keys stay readable). The
 * key is made on first use and kept in a private preferences file of its own.
 */
public class EncryptedSharedPreferences implements SharedPreferences {

    private static final String TAG = EncryptedSharedPreferences.class.getSimpleName();
    private static final String KEY_FILE_SUFFIX = "_key";
    private static final String KEY_NAME = "aes";
    private static final int IV_LENGTH = 12;

    private final SharedPreferences preferences;
    private final SecretKey key;
    private final Map<OnSharedPreferenceChangeListener, OnSharedPreferenceChangeListener> listeners = new HashMap<>();

    private EncryptedSharedPreferences(SharedPreferences preferences, SecretKey key) {
        this.preferences = preferences;
        this.key = key;
    }

    public static SharedPreferences getSharedPreferences(Context context, String name) {
        SharedPreferences keyStore = context.getSharedPreferences(name + KEY_FILE_SUFFIX, Context.MODE_PRIVATE);
        String encodedKey = keyStore.getString(KEY_NAME, null);
        SecretKey key;
        if (encodedKey == null) {
            try {
                KeyGenerator generator = KeyGenerator.getInstance("AES");
                generator.init(256);
                key = generator.generateKey();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
            keyStore.edit().putString(KEY_NAME, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        } else {
            key = new SecretKeySpec(Base64.decode(encodedKey, Base64.NO_WRAP), "AES");
        }
        return new EncryptedSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE), key);
    }

    private String encrypt(String value) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The plain value, or null when the stored value can't be decrypted with this key.
     */
    private String decrypt(String stored) {
        if (stored == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(stored, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, in, 0, IV_LENGTH));
            return new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            DIDLogger.logException(TAG, e);
            return null;
        }
    }

    @Override
    public Map<String, ?> getAll() {
        Map<String, Object> all = new HashMap<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object value = entry.getValue();
            all.put(entry.getKey(), value instanceof String ? decrypt((String) value) : value);
        }
        return all;
    }

    @Override
    public String getString(String name, String defValue) {
        String value = decrypt(preferences.getString(name, null));
        return value == null ? defValue : value;
    }

    @Override
    public Set<String> getStringSet(String name, Set<String> defValues) {
        return preferences.getStringSet(name, defValues);
    }

    @Override
    public int getInt(String name, int defValue) {
        return preferences.getInt(name, defValue);
    }

    @Override
    public long getLong(String name, long defValue) {
        return preferences.getLong(name, defValue);
    }

    @Override
    public float getFloat(String name, float defValue) {
        return preferences.getFloat(name, defValue);
    }

    @Override
    public boolean getBoolean(String name, boolean defValue) {
        return preferences.getBoolean(name, defValue);
    }

    @Override
    public boolean contains(String name) {
        return preferences.contains(name);
    }

    @Override
    public Editor edit() {
        final Editor editor = preferences.edit();
        return new Editor() {
            @Override
            public Editor putString(String name, String value) {
                editor.putString(name, value == null ? null : encrypt(value));
                return this;
            }

            @Override
            public Editor putStringSet(String name, Set<String> values) {
                editor.putStringSet(name, values);
                return this;
            }

            @Override
            public Editor putInt(String name, int value) {
                editor.putInt(name, value);
                return this;
            }

            @Override
            public Editor putLong(String name, long value) {
                editor.putLong(name, value);
                return this;
            }

            @Override
            public Editor putFloat(String name, float value) {
                editor.putFloat(name, value);
                return this;
            }

            @Override
            public Editor putBoolean(String name, boolean value) {
                editor.putBoolean(name, value);
                return this;
            }

            @Override
            public Editor remove(String name) {
                editor.remove(name);
                return this;
            }

            @Override
            public Editor clear() {
                editor.clear();
                return this;
            }

            @Override
            public boolean commit() {
                return editor.commit();
            }

            @Override
            public void apply() {
                editor.apply();
            }
        };
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(final OnSharedPreferenceChangeListener listener) {
        OnSharedPreferenceChangeListener wrapper;
        synchronized (listeners) {
            if (listeners.containsKey(listener)) {
                return;
            }
            wrapper = new OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String name) {
                    listener.onSharedPreferenceChanged(EncryptedSharedPreferences.this, name);
                }
            };
            listeners.put(listener, wrapper);
        }
        preferences.registerOnSharedPreferenceChangeListener(wrapper);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        OnSharedPreferenceChangeListener wrapper;
        synchronized (listeners) {
            wrapper = listeners.remove(listener);
        }
        if (wrapper != null) {
            preferences.unregisterOnSharedPreferenceChangeListener(wrapper);
        }
    }
}
