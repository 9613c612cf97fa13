/*
 * Offline license acquirer backed by the DASH on-demand download agent. The asynchronous call is
 * not supported. The synchronous call has the agent for the request's content URL fetch and store
 * the license, then returns an empty response.
 */
package com.sollaza.sdk.lib.an.exoplayer.drm;

import android.content.Context;

import com.sollaza.sdk.lib.an.exoplayer.download.DashOnDemandDownloadAgent;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;
import sdk.contentdirect.common.interfaces.ILicenseAcquirer;

public class OfflineLicenseAcquirer implements ILicenseAcquirer
{
   private final Context context;

   public OfflineLicenseAcquirer(final Context context)
   {
      this.context = context;
   }

   @Override
   public void acquireLicense(final AcquireLicenseRequest request,
      final DRMDownloadClientDelegate<AcquireLicenseResponse> callBackDelegate)
   {
      // Callers have to use acquireLicenseSync.
      throw new UnsupportedOperationException("This method is not yet supported");
   }

   @Override
   public AcquireLicenseResponse acquireLicenseSync(final AcquireLicenseRequest request)
      throws DRMDownloadException
   {
      // The agent is chosen by request.contentURL, so that URL must identify the download whose
      // license is wanted.
      DashOnDemandDownloadAgent.getAgent(context, request.contentURL)
         .retrieveOfflineLicenseSync(request);
      // No response data is retrieved, so an empty response is returned.
      AcquireLicenseResponse acquireLicenseResponse = new AcquireLicenseResponse();

      return acquireLicenseResponse;
   }
}
