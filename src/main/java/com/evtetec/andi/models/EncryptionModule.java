/*
 * Encrypts and decrypts byte arrays with AES using one key built once from two static byte arrays.
 * The constructor builds an encrypt cipher and a decrypt cipher that every call reuses. setEnabled
 * switches both operations into pass-through.
 */
package com.evtetec.andi.models;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionModule {

    public static String CIPHER = "AES";
    public static String MODE = "ECB";
    public static String PADDING = "PKCS5Padding";
    public static String CIPHER_STRING = CIPHER + "/" + MODE + "/" + PADDING;

    // the actual key is keyValue XOR keyMask
    private final static byte[] keyMask;
    private final static byte[] keyValue;

    static {
        keyMask = "KEY_MASK_0000000".getBytes();
        keyValue = "KEY_VALUE_000000".getBytes();
    }

    Cipher encoder;
    Cipher decoder;

    private boolean enabled = true;

    public EncryptionModule() throws NoSuchPaddingException, NoSuchAlgorithmException, KeyStoreException, InvalidKeyException, UnrecoverableKeyException, InvalidAlgorithmParameterException {
        init();
    }

    private void init() throws KeyStoreException, NoSuchAlgorithmException, NoSuchPaddingException, UnrecoverableKeyException, InvalidKeyException, InvalidAlgorithmParameterException {

        // Each key byte is the XOR of the bytes at the same index. The key takes keyValue's
        // length, so keyMask must be at least as long.
        byte[] key = new byte[keyValue.length];
        for (int i = 0; i < keyValue.length; ++i) {
            key[i] = (byte) (keyValue[i] ^ keyMask[i]);
        }
        SecretKeySpec secretKey = new SecretKeySpec(key, CIPHER);

        // doFinal resets each cipher after use, so one instance handles a whole message per call
        // and is reused across calls.
        encoder = Cipher.getInstance(CIPHER_STRING);
        encoder.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());
        decoder = Cipher.getInstance(CIPHER_STRING);
        decoder.init(Cipher.DECRYPT_MODE, secretKey, new SecureRandom());
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public byte[] encryptData(byte[] in) throws BadPaddingException, IllegalBlockSizeException {
        // When disabled, the same input array is returned, not a copy.
        if (!enabled) return in;
        return encoder.doFinal(in);
    }

    public byte[] decryptData(byte[] in) throws BadPaddingException, IllegalBlockSizeException {
        if (!enabled) return in;
        byte[] result = decoder.doFinal(in);
        // A null result from doFinal becomes an empty array, so callers never receive null here.
        return result == null ? new byte[0] : result;
    }

    public boolean getIsEnabled() {
        return enabled;
    }
}
