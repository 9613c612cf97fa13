package com.obmelia.drmagent.v2.utils;

/**
 * Base64 as the agent's manifests and licence messages use it.
 */
public class Base64 {

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data.trim());
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }
}
