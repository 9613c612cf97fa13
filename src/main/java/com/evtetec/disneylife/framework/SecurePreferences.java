/*
 * Wraps a private SharedPreferences file so that values are stored as Base64 AES/CBC ciphertext,
 * with the key being the SHA-256 of the secret. With encryptKeys, each key name is also replaced
 * by a hex hash. put encrypts and getString decrypts, returning null for anything it can't read. A
 * store must be reopened with the same secret, encryptKeys and randomIv it was written with,
 * because each of them changes the name or the bytes that are looked up.
 */
package com.evtetec.disneylife.framework;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A preferences file whose values are AES-encrypted with a key derived from the given secret
 * (and whose key names are hashed when encryptKeys is set). A store written with randomIv puts a
 * fresh IV before each value; an older store uses one IV derived from the secret.
 */
public class SecurePreferences {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SharedPreferences _preferences;
    private final SecretKeySpec _key;
    private final boolean _encryptKeys;
    private final boolean _randomIv;
    private final SecureRandom _random = new SecureRandom();

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys, boolean randomIv) {
        _preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        // SHA-256 always yields 32 bytes, so the AES key is 256 bits whatever the secret's length.
        _key = new SecretKeySpec(sha256(secureKey), "AES");
        _encryptKeys = encryptKeys;
        _randomIv = randomIv;
    }

    /** Stores the value; null removes the key. */
    public void put(String key, String value) {
        if (value == null) {
            // apply writes to disk in the background, but the change is visible to later reads at
            // once.
            _preferences.edit().remove(toKey(key)).apply();
        } else {
            _preferences.edit().putString(toKey(key), encrypt(value)).apply();
        }
    }

    /** The stored value, or null when there is none or it can't be read with this key. */
    public String getString(String key) {
        String stored = _preferences.getString(toKey(key), null);
        return stored == null ? null : decrypt(stored);
    }

    public void clear() {
        _preferences.edit().clear().apply();
    }

    /** The SHA-256 of the text as lower-case hex. */
    public static String getSHAHash(String text) {
        StringBuilder hex = new StringBuilder();
        for (byte b : sha256(text)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String toKey(String key) {
        // The key bytes are appended as ISO-8859-1 so that each byte becomes exactly one char. The
        // same name therefore hashes differently under a different secret.
        return _encryptKeys ? getSHAHash(key + new String(_key.getEncoded(), StandardCharsets.ISO_8859_1)) : key;
    }

    private byte[] fixedIv() {
        // Takes the first 16 of the 32 SHA-256 bytes. The IV is the same for every value under one
        // secret, so equal values give equal stored strings.
        return Arrays.copyOf(sha256("iv" + Base64.encodeToString(_key.getEncoded(), Base64.NO_WRAP)), IV_LENGTH);
    }

    private String encrypt(String value) {
        try {
            // With randomIv, each call draws a fresh 16-byte IV, and that IV is stored as the
            // first 16 bytes before the ciphertext.
            byte[] iv = _randomIv ? new byte[IV_LENGTH] : fixedIv();
            if (_randomIv) {
                _random.nextBytes(iv);
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, _key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] out = encrypted;
            if (_randomIv) {
                out = new byte[IV_LENGTH + encrypted.length];
                System.arraycopy(iv, 0, out, 0, IV_LENGTH);
                System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            }
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Cipher failures become unchecked, so put throws instead of storing anything.
            throw new IllegalStateException(e);
        }
    }

    private String decrypt(String stored) {
        try {
            byte[] data = Base64.decode(stored, Base64.NO_WRAP);
            // Arrays.copyOf pads short data with zeros. The length check then returns null for
            // such data, for example 10 bytes against an offset of 16.
            byte[] iv = _randomIv ? Arrays.copyOf(data, IV_LENGTH) : fixedIv();
            int offset = _randomIv ? IV_LENGTH : 0;
            if (data.length <= offset) {
                return null;
            }
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, _key, new IvParameterSpec(iv));
            return new String(cipher.doFinal(data, offset, data.length - offset), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
