/*
 * Per-request PlayReady license handler that CDDrmAgent creates in acquireLicenseInternal and
 * passes with the library's license request. Its callbacks match those of the default handler,
 * writing outcomes into the owner's shared licenseResult through setLicenseResult, whose
 * first-final-value rule decides what sticks. It also holds the caller's AcquireLicenseRequest, so
 * the byte-challenge acquireLicense can send the challenge to a license server URL supplied by the
 * caller instead of the one the library proposes.
 */
package com.cd.sdk.lib.obmelia.drm;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.PlayReadySoapError;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.net.URL;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

final class RequestLicenseHandler extends PlayReadyDRMLicenseAcquisitionHandler
{
	
	RequestLicenseHandler(CDDrmAgent this$0, DRMAgent pAgent, AcquireLicenseRequest acquireLicenseRequest)
	{
		super(pAgent);
		owner = this$0;
		request = acquireLicenseRequest;
	}

	/**
	 * A non-null SOAP fault is logged field by field and marks the acquisition as ERROR.
	 */
	protected void processError(PlayReadySoapError error)
	{
		if (error != null)
		{
			String faultCode = error.getFaultCode();
			String faultString = error.getFaultString();
			String faultActor = error.getFaultActor();
			String statusCode = error.getStatusCode();
			String serviceId = error.getServiceId();
			String customData = error.getCustomData();
			String redirectUrl = error.getRedirectUrl();
			SdkLog.getLogger().log(Level.SEVERE, "Received PlayReady Soap Error: " );
			SdkLog.getLogger().log(Level.SEVERE, "    FaultCode: " + faultCode);
			SdkLog.getLogger().log(Level.SEVERE, "    FaultString: " + faultString);  
			SdkLog.getLogger().log(Level.SEVERE, "    FaultActor: " + faultActor);
			SdkLog.getLogger().log(Level.SEVERE, "    StatusCode: " + statusCode);
			SdkLog.getLogger().log(Level.SEVERE, "    ServiceId: " + serviceId);
			SdkLog.getLogger().log(Level.SEVERE, "    CustomData: " + customData);
			SdkLog.getLogger().log(Level.SEVERE, "    RedirectUrl: " + redirectUrl);
			owner.setLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
		}
	}
	
	/**
	 * Cancellation depends only on the owner's shared field being CANCELLED.
	 */
	@Override
	protected boolean isCancelled()
	{
		boolean isCancelled = owner.licenseResult == Enums.LicenseAcquisitionResult.CANCELLED;
		return isCancelled;
	}

	@Override
	protected void cancelled()
	{
		SdkLog.getLogger().log(Level.INFO, "License acq. cancelled" );
	}

	@Override
	protected void licenseAcknowledged()
	{
		SdkLog.getLogger().log(Level.INFO, "License acknowledged" );	
	}

	/**
	 * Skipped while an acknowledgement is pending; otherwise SUCCESS is recorded, unless an
	 * earlier final value such as ERROR already holds.
	 */
	@Override
	public void licenseInstalled()
	{
		if (owner.licenseResult != Enums.LicenseAcquisitionResult.LICENSE_ACKNOWLEDGEMENT_REQUESTED)
		{
			owner.setLicenseResult(Enums.LicenseAcquisitionResult.SUCCESS);
			SdkLog.getLogger().log(Level.INFO, "License installed successfully" );
		}
	}

	@Override
	public void error(String errorMessage, Exception ex)
	{
		if (ex != null)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error acquiring license: ", ex );
		}
		// Records ERROR whether or not an exception accompanies the message; only the exception,
		// when present, is logged.
		owner.setLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
	}

	/**
	 * When the request carries no license URL, the library's preferredURL is used. Otherwise the
	 * request's URL string is parsed and used in its place, with the same content and challenge.
	 */
	@Override
	public void acquireLicense(DRMContent drmContent, URL preferredURL, byte[] challenge) {
		SdkLog.getLogger().log(Level.INFO, "acquireLicense with byte challenge is called");
		if (request.getlicenseAcquisitionURL() == null) {
			SdkLog.getLogger().log(Level.INFO, "using embedded licenseAcquisitionURL: " + preferredURL);
			super.acquireLicense(drmContent, preferredURL, challenge);
		} else {
			SdkLog.getLogger().log(Level.INFO, "using sent licenseAcquisitionURL:" + request.getlicenseAcquisitionURL());
			URL licenseAcqUrl;
			try {
				licenseAcqUrl = new URL(request.getlicenseAcquisitionURL());
			} catch (Exception e) {
				SdkLog.getLogger().log(Level.SEVERE, "Unable to convert License Server URL String to URL: ", e);
				// On a malformed URL nothing is sent from here and licenseResult is left
				// unchanged. Unless another callback sets it, a NONE result later becomes a
				// license request error.
				return;
			}
			super.acquireLicense(drmContent, licenseAcqUrl, challenge);
		}
	}

	private CDDrmAgent owner;
	private AcquireLicenseRequest request;
}
