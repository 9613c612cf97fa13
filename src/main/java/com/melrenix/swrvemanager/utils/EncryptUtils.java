package com.melrenix.swrvemanager.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the device values sent in the Swrve user data. Values are AES encrypted with a session
 * key made once per process; that key goes along RSA encrypted ("esk") with the public key in the
 * raw resource swrve_publickey (base64 DER), so that only the holder of the private key reads them.
 */
public class EncryptUtils
{
    private static final String PUBLIC_KEY_RESOURCE = "swrve_publickey";
    private static byte[] sSessionKey;

    private static synchronized byte[] sessionKey()
    {
        if (sSessionKey == null)
        {
            sSessionKey = new byte[16];
            new SecureRandom().nextBytes(sSessionKey);
        }
        return sSessionKey;
    }

    /**
     * AES/CBC encrypts value with the session key; the IV is taken from the SHA-256 of salt.
     * @return the base64 cipher text
     */
    public static String aesEncrypt(String salt, String value) throws Exception
    {
        byte[] iv = new byte[16];
        System.arraycopy(MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8)), 0, iv, 0, iv.length);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sessionKey(), "AES"), new IvParameterSpec(iv));
        return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    /**
     * RSA encrypts the session key with the app's public key.
     * @return the base64 cipher text
     */
    public static String rsaEncrypt(Context context) throws Exception
    {
        int id = context.getResources().getIdentifier(PUBLIC_KEY_RESOURCE, "raw", context.getPackageName());
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        try (InputStream in = context.getResources().openRawResource(id))
        {
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) > 0; )
            {
                der.write(buffer, 0, n);
            }
        }
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(der.toString("UTF-8").trim(), Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(cipher.doFinal(sessionKey()), Base64.NO_WRAP);
    }
}
