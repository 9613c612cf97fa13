/*
 * Configuration-wide PlayReady license handler that CDDrmAgent installs on every
 * setDRMAgentconfiguration call. It keeps no result of its own. Each callback writes into the
 * owning agent's licenseResult through setLicenseResult, and isCancelled reads that same field
 * back, so its state is shared with whatever acquisition the owner is running.
 */
package com.cd.sdk.lib.obmelia.drm;

import com.cd.sdk.lib.models.enums.Enums;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.PlayReadySoapError;
import com.obmelia.drmagent.v2.utils.PlayReadyDRMLicenseAcquisitionHandler;

import java.net.URL;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

final class DefaultLicenseHandler extends PlayReadyDRMLicenseAcquisitionHandler
{
	
	DefaultLicenseHandler(CDDrmAgent this$0, DRMAgent pAgent)
	{
		super(pAgent);
		owner = this$0;
	}

	/**
	 * Logs every field of a non-null SOAP fault and records ERROR; a null error is ignored.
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
	 * Reports cancellation only when the owner's shared result is CANCELLED.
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
		SdkLog.getLogger().log(Level.INFO, "license acq. cancelled" );
	}

	@Override
	protected void licenseAcknowledged()
	{
		SdkLog.getLogger().log(Level.INFO, "license acknowledged" );	
	}

	/**
	 * Records SUCCESS unless an acknowledgement is pending; setLicenseResult also keeps any
	 * earlier final value such as ERROR.
	 */
	@Override
	public void licenseInstalled()
	{
		if (owner.licenseResult != Enums.LicenseAcquisitionResult.LICENSE_ACKNOWLEDGEMENT_REQUESTED)
		{
			owner.setLicenseResult(Enums.LicenseAcquisitionResult.SUCCESS);
			SdkLog.getLogger().log(Level.INFO, "license installed successfully " );
		}
	}

	@Override
	public void error(String errorMessage, Exception ex)
	{
		if (ex != null)
		{
			SdkLog.getLogger().log(Level.SEVERE, "Error acquiring license: ", ex );
		}
		// Records ERROR whether or not an exception is given; errorMessage itself is not logged.
		owner.setLicenseResult(Enums.LicenseAcquisitionResult.ERROR);
		
	}


	/**
	 * Forwards to the base implementation with the content argument replaced by null, keeping the
	 * URL and the string challenge.
	 */
	public void acquireLicense(DRMContent drmContent, URL preferredURL, String challenge) {
		super.acquireLicense(null, preferredURL, challenge);
		
	}
	
	private CDDrmAgent owner;
}
