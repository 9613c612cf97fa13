// Stand-in for Google Play services' SafetyNet API (play-services-safetynet, not served here).
// See SafetyNet: the attestation service is absent, so every request answers "not available".
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface SafetyNetApi {

    PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce);

    interface AttestationResult extends Result {
        String getJwsResult();
    }
}
