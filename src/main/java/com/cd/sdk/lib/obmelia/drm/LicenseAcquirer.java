/*
 * Hands every license request to the agent that CDDrmAgent.getInstance returns for the application
 * context, either passing a delegate for the answer or returning the response to the caller.
 */
package com.cd.sdk.lib.obmelia.drm;

import android.content.Context;

import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;
import sdk.contentdirect.common.interfaces.ILicenseAcquirer;

/**
 * Acquires PlayReady licences through the application's CDDrmAgent; OfflineLicenseAcquirer is
 * its Widevine twin. The application must be the agent's dependency container.
 */
public class LicenseAcquirer implements ILicenseAcquirer {

    private final Context context;

    public LicenseAcquirer(Context context) {
        this.context = context;
    }

    private CDDrmAgent getAgent() {
        // Looked up on each call, not cached; the cast throws ClassCastException when the
        // Application does not implement ICDDrmAgentInitDependencyContainer.
        return CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer) context.getApplicationContext());
    }

    @Override
    public void acquireLicense(AcquireLicenseRequest request, DRMDownloadClientDelegate<AcquireLicenseResponse> delegate) {
        getAgent().acquireLicenseAsync(request, delegate);
    }

    @Override
    public AcquireLicenseResponse acquireLicenseSync(AcquireLicenseRequest request) throws DRMDownloadException {
        // The agent's response is returned as is, and its DRMDownloadException propagates
        // unchanged.
        return getAgent().acquireLicense(request);
    }
}
