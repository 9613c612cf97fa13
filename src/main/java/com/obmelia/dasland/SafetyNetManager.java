/*
 * Runs one SafetyNet attestation for this app and maps it to SECURE, INSECURE or UNKNOWN. The
 * constructor only checks that Play Services is available and keeps the context. attest connects a
 * GoogleApiClient and sends a fresh nonce, then waits on a latch while a result callback verifies
 * the returned token and stores the outcome in an AtomicReference. The calling thread can block
 * for about a minute in all: up to 30 seconds to connect and 30 more for the result.
 */
package com.obmelia.dasland;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

import java.security.MessageDigest;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

final class SafetyNetManager {

    /**
     * Assigned only after the availability check passes, so a constructed manager always has a
     * context for attest.
     */
    private Context context;

    /**
     * Holds the availability status code, or -1 when the availability query itself threw.
     */
    final class PlayServicesException extends Exception {

        private final int errorCode;

        PlayServicesException(int errorCode) {
            super("Google Play Services not available: " + errorCode);
            this.errorCode = errorCode;
        }

        final int getErrorCode() {
            return this.errorCode;
        }

    }

    /**
     * Creates a manager and performs necessary initialization
     *
     * @param context
     *      Android Context object needed by the implementation
     *
     * @throws PlayServicesException
     *      If Google Play Services is not available or cannot be queried.
     */
    SafetyNetManager(Context context) throws PlayServicesException {

        int status;

        // Only ConnectionResult.SUCCESS lets construction finish; any other status is passed on
        // unchanged in PlayServicesException.
        try {
            status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        }
        catch (Exception e)
        {
            Log.d("SafetyNetManager", "Google Play Services not available: " + e);
            throw new PlayServicesException(-1);
        }
        if (status != ConnectionResult.SUCCESS) {

            Log.d("SafetyNetManager", "Google Play Services not available: " + status);
            throw new PlayServicesException(status);

        }

        this.context = context;

    }


    /**
     * Returns UNKNOWN at once when the connection fails within 30 seconds. Exceptions from client
     * setup or the latch wait propagate, while failures inside the callback are only logged and
     * leave UNKNOWN.
     */
    final DeviceIntegrityReport.AttestationStatus attest() throws Exception {

        DeviceIntegrityReport.AttestationStatus result = DeviceIntegrityReport.AttestationStatus.UNKNOWN;

        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context).addApi(SafetyNet.API).build();

        Log.d("SafetyNetManager", "Will connect to Google Play Services API client");

        ConnectionResult connectionResult = googleApiClient.blockingConnect(30, TimeUnit.SECONDS);

        if (!connectionResult.isSuccess()) {

            Log.e("SafetyNetManager", "Connection with Google Play Services API client failed: " + connectionResult);

            return result;
        }

        Log.d("SafetyNetManager", "Connected to Google Play Services API client");

        // A new nonce for each call, captured by the callback so the verifier can check that the
        // token answers this request.
        final byte[] attestNonce = SafetyNetAttestResult.generateNonce();

        // Carries the callback's outcome to the thread waiting below; it starts at UNKNOWN, so a
        // callback that fails or never runs leaves that value.
        final AtomicReference<DeviceIntegrityReport.AttestationStatus> safetyNetResult = new AtomicReference<>(result);

        // The callback counts down exactly once, at the end of every path, which releases the
        // await below.
        final CountDownLatch countDownLatch = new CountDownLatch(1);

        Log.d("SafetyNetManager", "Will request status from Google Play Services");

        // The request is asynchronous: this call returns straight away and the callback runs once
        // the response arrives.
        SafetyNet.SafetyNetApi.attest(googleApiClient, attestNonce).setResultCallback(

                new ResultCallback<SafetyNetApi.AttestationResult>() {
                    @Override
                    public final void onResult(SafetyNetApi.AttestationResult attestationResult) {

                        if (attestationResult.getStatus().isSuccess()) {

                            Log.d("SafetyNetManager", "Received successful status from Google Play Services");

                            try {

                                String jwsResult = attestationResult.getJwsResult();

                                SafetyNetAttestResult attestResult = new SafetyNetAttestResult();
                                JwsVerifier verifier = new JwsVerifier();
                                verifier.setExpectedNonce(attestNonce);
                                // The attestation must be for this app: its package name and the
                                // SHA-256 digest of its signing certificate.
                                verifier.setExpectedApk(context.getPackageName(), MessageDigest.getInstance("SHA-256").digest(context.getPackageManager()
                                        .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray()));

                                // The && means JwsVerifier runs only when
                                // SafetyNetAttestResult.verify returns true; a false from either
                                // gives INSECURE, while an exception from either skips the set and
                                // leaves UNKNOWN.
                                boolean ok = attestResult.verify(jwsResult) && verifier.verify(jwsResult);

                                safetyNetResult.set(ok ? DeviceIntegrityReport.AttestationStatus.SECURE : DeviceIntegrityReport.AttestationStatus.INSECURE);

                            } catch (java.text.ParseException ex) {

                                Log.e("SafetyNetManager", "Malformed response from Google Play Services: " + ex);

                            } catch (Exception ex) {

                                Log.e("SafetyNetManager", "Error handling response from Google Play Services: " + ex);

                            }

                        } else {

                            Log.e("SafetyNetManager", "Received unsuccessful status from Google Play Services");
                        }
                        // Counting down outside the try releases the waiting thread even when
                        // verification throws.
                        countDownLatch.countDown();
                    }
                }
        );

        try {
            // The boolean from await is ignored: after 30 seconds without a callback the method
            // goes on and returns what the reference holds, normally UNKNOWN. An interrupt throws
            // InterruptedException out of attest, and the finally still disconnects.
            countDownLatch.await(30, TimeUnit.SECONDS);
        } finally {
            Log.d("SafetyNetManager", "Will disconnect from Google Play Services API client");
            googleApiClient.disconnect();
            Log.d("SafetyNetManager", "Disconnected from Google Play Services API client");
        }

        return safetyNetResult.get();
    }


}
