/*
 * Checks a SafetyNet attestation token in compact JWS form: three dot-separated Base64URL segments
 * holding a JSON header, a JSON payload and a signature. The header's x5c array supplies the
 * certificate chain, whose first entry becomes the key that checks the signature. Parsed payload
 * values are kept in instance fields, which each verify call overwrites, and validatePayload
 * compares them with the expected values. Both setters must therefore be called before verify.
 */
package com.obmelia.dasland;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.Signature;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXBuilderParameters;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Verifies a Safety Net JWS in order: certificate chain, RS256 signature, then payload. Malformed
 * or unverifiable input throws ParseException; a verified payload with a nonce, package name or
 * certificate digest mismatch, or ctsProfileMatch false, returns false.
 */
class JwsVerifier {

    private static final String TAG = "b";

    private String jws;

    /**
     * Payload values filled in by verify; validatePayload compares the nonce, package name,
     * certificate digest and ctsProfileMatch against the expected values below.
     */
    private byte[] payloadNonce;
    private String timestampMs;
    private String apkPackageName;
    private byte[] apkCertificateDigest;
    private boolean ctsProfileMatch;

    private byte[] apkDigest;
    /**
     * Must be set through setExpectedNonce before verify; if it is null, validatePayload throws
     * NullPointerException at the length check.
     */
    private byte[] expectedNonce;
    private String expectedPackageName;
    private byte[] expectedCertificateDigest;

    final void setExpectedNonce(byte[] nonce)
    {
        this.expectedNonce = nonce;
    }

    /**
     * Must be set before verify; validatePayload compares the payload's package name and
     * certificate digest against these, those of the app asking for the attestation.
     */
    final void setExpectedApk(String packageName, byte[] certificateDigest)
    {
        this.expectedPackageName = packageName;
        this.expectedCertificateDigest = certificateDigest;
    }

    /**
     * Example: "a.b" splits into two segments and is rejected at once, while "a.b.c" goes on to
     * header decoding.
     */
    final boolean verify(String wsig) throws ParseException
    {
        this.jws = wsig;

        // String.split drops trailing empty strings, so a token such as "h.p." yields two segments
        // and is rejected below.
        String[] segments = wsig.split("\\.");

        if (segments.length != 3) {
            throw new ParseException("Wrong number of jws segments", 0);
        }

        String signature_algorithm = null;
        X509Certificate certificate = null;

        try {

            // Base64.decode throws IllegalArgumentException on bad input, and the catch below
            // turns it into ParseException.
            byte[] jsonHeader = android.util.Base64.decode(segments[0], android.util.Base64.URL_SAFE);

            String header = new String(jsonHeader, "UTF-8");

            JSONObject json_header = new JSONObject(header);
            signature_algorithm = json_header.getString("alg");
            certificate = extractSigningCertificate(json_header.getJSONArray("x5c"));

        } catch (ParseException pe) {

            // Rethrowing ParseException before the generic catch keeps the certificate-check
            // message instead of replacing it with the header message.
            throw pe;

        } catch (Exception ex) {

            throw new ParseException("jws Header parsing failed", 0);
        }

        try {
            byte[] signature = android.util.Base64.decode(segments[2], android.util.Base64.URL_SAFE);
            // The signed bytes are the two encoded segments joined by a dot, exactly as received,
            // not the decoded JSON.
            String signingInput = segments[0] + "." + segments[1];

            try {

                // Only RS256 is accepted; a missing alg already failed in getString above, and any
                // other value is rejected here.
                if (signature_algorithm != null && signature_algorithm.compareTo("RS256") == 0)
                {
                    Signature verifier = Signature.getInstance("SHA256withRSA");

                    verifier.initVerify(certificate);
                    verifier.update(signingInput.getBytes("UTF-8"));

                    if (!verifier.verify(signature))
                    {
                        Log.e(TAG, "Signature verification failed.");
                        throw new ParseException("Signature verification failed.", 0);
                    }
                }
                else
                {
                    throw new ParseException("jws header parsing failed: Invalid signature algorithm.", 0);
                }
            }
            catch (Exception e) {

                // This catch also receives the ParseExceptions thrown just above, so a wrong
                // algorithm and a bad signature both end with the same message.
                Log.v(TAG, "Signature verification failed " + e.toString());
                throw new ParseException("Signature verification failed.", 0);
            }

        } catch (ParseException pe) {

            throw pe;

        } catch (Exception e) {

            throw new ParseException("jws signature parsing failed", 0);
        }

        try {

            byte[] jsonPayload = android.util.Base64.decode(segments[1], android.util.Base64.URL_SAFE);

            String payload = new String(jsonPayload, "UTF-8");

            JSONObject json_payload = new JSONObject(payload);

            // The nonce and digests inside the payload use the standard Base64 alphabet, unlike
            // the Base64URL segments; a missing field or wrong type makes the JSON getter throw,
            // which becomes ParseException.
            payloadNonce = android.util.Base64.decode(json_payload.getString("nonce"), android.util.Base64.DEFAULT);
            timestampMs = json_payload.getString("timestampMs");
            apkPackageName = json_payload.getString("apkPackageName");

            apkCertificateDigest = android.util.Base64.decode(json_payload.getString("apkCertificateDigestSha256"), android.util.Base64.DEFAULT);
            apkDigest = android.util.Base64.decode(json_payload.getString("apkDigestSha256"), android.util.Base64.DEFAULT);
            ctsProfileMatch = json_payload.getBoolean("ctsProfileMatch");

        } catch (Exception e) {

            throw new ParseException("jws payload parsing failed", 0);
        }

        return validatePayload();
    }

    /**
     * The chain must be non-empty, each certificate must be currently valid, and the whole path
     * must pass PKIX validation against the AndroidCAStore trust anchors with revocation checking
     * off. The first entry is returned as the signing certificate only if it carries the expected
     * DNS name among its subject alternative names.
     */
    private static X509Certificate extractSigningCertificate(JSONArray jsonCertChain) throws ParseException
    {
        if (jsonCertChain == null || jsonCertChain.length() <= 0)
        {
            Log.w(TAG, "Certificate chain missing from jwsResult");
            throw new ParseException("No certificate chain found.", 0);
        }

        // Insertion follows the x5c order, which generateCertPath keeps, so the first element is
        // the certificate the path starts from.
        LinkedList<X509Certificate> certificates = new LinkedList<X509Certificate>();
        X509Certificate tempCert = null;
        Collection<List<?>> subjectAlternativeNames;

        try
        {
            CertificateFactory certFactory = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < jsonCertChain.length(); ++i) {

                byte[] certencoded = android.util.Base64.decode(jsonCertChain.getString(i), android.util.Base64.DEFAULT);
                tempCert = (X509Certificate)certFactory.generateCertificate(new ByteArrayInputStream(certencoded));

                // checkValidity uses the current time and throws for an expired or not-yet-valid
                // certificate, which aborts the whole chain.
                tempCert.checkValidity();
                certificates.add(tempCert);
            }

            CertPath cp = certFactory.generateCertPath(certificates);

            KeyStore trustStore = KeyStore.getInstance("AndroidCAStore");
            // Loading with a null parameter makes the store expose the device's CA certificates as
            // trust anchors.
            trustStore.load(null);

            PKIXBuilderParameters params = new PKIXBuilderParameters(trustStore, new X509CertSelector());
            params.setRevocationEnabled(false);

            CertPathValidator validator = CertPathValidator.getInstance("PKIX");
            validator.validate(cp, params);

            tempCert = certificates.getFirst();
            subjectAlternativeNames = tempCert.getSubjectAlternativeNames();
        }
        catch (Exception e)
        {
            Log.w(TAG, "Certificate chain validation failed: " + e.toString());
            throw new ParseException("Certificate chain validation failed.", 0);
        }

        boolean dnsNameMatches = false;

        if (subjectAlternativeNames != null)
        {
            for (List<?> san : subjectAlternativeNames)
            {
                // Each entry is a two-element list of type code and value; type 2 is a DNS name
                // held as a String, so equals compares it exactly and case-sensitively.
                if (san.size() == 2)
                {
                    if (((Integer)san.get(0)) == 2 /* DNSName */)
                    {
                        if ("attest.android.com".equals(san.get(1)))
                        {
                            dnsNameMatches = true;
                            break;
                        }
                    }
                }
            }
        }

        if (!dnsNameMatches)
        {
            Log.w(TAG, "Sender certificate DNS name not cannot be verified.");
            throw new ParseException("Invalid sender certificate.", 0);
        }

        return certificates.getFirst();
    }

    /**
     * Nonces are equal only if the lengths match and every byte matches. The result is true only
     * when they are equal, the package name and certificate digest are the expected ones and
     * ctsProfileMatch is true.
     */
    private boolean validatePayload()
    {
        boolean nonceEquals = false;

        if (payloadNonce.length == expectedNonce.length)
        {
            // The loop stops at the first differing byte, so i reaches the length only when all
            // bytes match; two empty nonces therefore count as equal.
            int i = 0;
            for (; i < payloadNonce.length; ++i)
            {
                if (payloadNonce[i] != expectedNonce[i])
                    break;
            }

            if (i == payloadNonce.length)
                nonceEquals = true;
        }

        // Arrays.equals treats two nulls as equal and null against non-null as unequal; equals
        // with a null expected package name returns false.
        return (nonceEquals && ctsProfileMatch && apkPackageName.equals(expectedPackageName)
                && Arrays.equals(apkCertificateDigest, expectedCertificateDigest));

    }

}
