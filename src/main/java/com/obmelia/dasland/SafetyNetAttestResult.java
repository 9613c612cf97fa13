package com.obmelia.dasland;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The verdict of a SafetyNet attestation: the device passes when the JWS payload reports both
 * basic integrity and a compatible (CTS) profile. The signature and nonce are JwsVerifier's part.
 */
public class SafetyNetAttestResult {

    private static final int NONCE_LENGTH = 32;

    /**
     * A fresh random nonce for one attestation request.
     */
    public static byte[] generateNonce() {
        byte[] nonce = new byte[NONCE_LENGTH];
        new SecureRandom().nextBytes(nonce);
        return nonce;
    }

    /**
     * @throws ParseException when the JWS is not header.payload.signature with a JSON payload
     */
    public boolean verify(String jws) throws ParseException {
        String[] segments = jws == null ? new String[0] : jws.split("\\.");
        if (segments.length != 3) {
            throw new ParseException("Wrong number of jws segments", 0);
        }
        try {
            JSONObject payload = new JSONObject(new String(Base64.decode(segments[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            return payload.optBoolean("basicIntegrity", false) && payload.optBoolean("ctsProfileMatch", false);
        } catch (JSONException | IllegalArgumentException e) {
            throw new ParseException("jws payload parsing failed", 0);
        }
    }
}
