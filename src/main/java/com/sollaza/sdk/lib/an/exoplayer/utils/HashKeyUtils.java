/*
 * Computes an MD5 digest of a string and returns it as lowercase hexadecimal text, for use as a
 * key. Null or empty input is rejected with a NullPointerException, and a missing MD5 provider is
 * logged and rethrown.
 */
package com.sollaza.sdk.lib.an.exoplayer.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

public class HashKeyUtils {

    /**
     * This will calculate the MD5 key for the given string
     * @param inputString
     * @return
     * @throws NoSuchAlgorithmException
     * @throws NullPointerException
     */
    public static String getMD5HashKey(final String inputString) throws NoSuchAlgorithmException, NullPointerException {

        try {
            //input is null or empty: throw
            if (TextUtils.isEmpty(inputString)) {
                SdkLog.getLogger().log(Level.SEVERE, "Input string is null, throwing NullPointerException");
                throw new NullPointerException("Input string is null");
            }

            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII input the digest
            // depends on that charset.
            md.update(inputString.getBytes());
            byte[] messageDigestData = md.digest();
            StringBuilder hexString = new StringBuilder();
            for (int i = 0; i < messageDigestData.length; i++) {
                // Masking with 0xFF turns the signed byte into a value from 0 to 255 before
                // conversion. For example, byte -1 becomes 255 and is appended as "ff".
                hexString.append(Integer.toHexString(0xFF & messageDigestData[i]));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            SdkLog.getLogger().log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
    }
}
