/*
 * Holds one entitlement payload for the DRM agent: its kind, the data as an InputStream, optional
 * custom data and an optional license acquisition handler. Each constructor checks the type and
 * payload with Utils.DEFENSE, then byte-array and string payloads are wrapped in a
 * ByteArrayInputStream, so every request exposes its data the same way. Custom data and the
 * handler are set afterwards through setters. getInputStream hands out the stored stream itself,
 * so whoever reads it consumes it.
 */
package com.obmelia.drmagent.v2;

import com.obmelia.drmagent.v2.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * Encapsulates a "license/entitlement" request to the DRMAgent.
 */
public class InstallEntitlementRequest {

	/**
	 * Each type carries a fixed internal number read with getInternalOrdinal, separate from Java's
	 * ordinal(): PR_LICENSE_RESPONSE has ordinal 2 but internal number 7.
	 */
	public enum InstallEntitlementRequestType {

		WM_LICENSE_RESPONSE(5),
		PR_INITIATOR(6),
		PR_LICENSE_RESPONSE(7),
		PR_REVOCATION_DATA(9);

		private final int mInternalOrdinal;


		private InstallEntitlementRequestType(int internalOrdinal) {
			mInternalOrdinal = internalOrdinal;
		}

		public int getInternalOrdinal() {
			return mInternalOrdinal;
		}
	}

	////////////////////////////////////////////////////////////////////////////////
	// Instance variables
	////////////////////////////////////////////////////////////////////////////////

	private DRMContentType mDRMContentType;
	/**
	 * Set only by the constructors; there is no setter.
	 */
	private InstallEntitlementRequestType mInstallEntitlementRequestType;

	/**
	 * Kept as passed, not copied; reading it through getInputStream advances it for every holder
	 * of this request.
	 */
	private InputStream mInputStream;
	private String mCustomData;

	private DRMLicenseAcquisitionHandler mDrmLicenseAcquisitionHandler;


	////////////////////////////////////////////////////////////////////////////////
	// Constructors
	////////////////////////////////////////////////////////////////////////////////

	public InstallEntitlementRequest(InstallEntitlementRequestType type, InputStream inputStream) {
		// Type and payload are checked before any field is assigned.
		Utils.DEFENSE("installEntitlementRequestType", type);
		Utils.DEFENSE("inputStream", inputStream);

		this.mInstallEntitlementRequestType = type;
		this.mInputStream = inputStream;
	}

	public InstallEntitlementRequest(InstallEntitlementRequestType type, byte[] bytes) {
		Utils.DEFENSE("installEntitlementRequestType", type);
		Utils.DEFENSE("bytes", bytes);

		this.mInstallEntitlementRequestType = type;
		// ByteArrayInputStream reads straight from the given array, so changing the array
		// afterwards changes what the stream yields.
		this.mInputStream = new ByteArrayInputStream(bytes);
	}

	public InstallEntitlementRequest(InstallEntitlementRequestType type, String str) {
		Utils.DEFENSE("installEntitlementRequestType", type);
		Utils.DEFENSE("str", str);

		this.mInstallEntitlementRequestType = type;
		// getBytes() with no argument encodes in the platform default charset, so non-ASCII text
		// can turn into different bytes on different devices.
		this.mInputStream = new ByteArrayInputStream(str.getBytes());
	}


	/**
	 * Maps three content types to request types; any other value throws DRMAgentException with
	 * INVALID_PARAMETER, and a null argument makes the switch throw NullPointerException. No
	 * throws clause is needed, so DRMAgentException is unchecked.
	 */
	private static InstallEntitlementRequestType convertToDRMEntitlementType(DRMContentType drmContentType) {
		switch (drmContentType) {
			case DRM_MIMETYPE_PR_INITIATOR_XML_STRING:
				return InstallEntitlementRequestType.PR_INITIATOR;

			case DRM_MIMETYPE_PR_LICENSE_STRING:
				return InstallEntitlementRequestType.PR_LICENSE_RESPONSE;

			case DRM_MIMETYPE_PR_REVOCATION_DATA:
				return InstallEntitlementRequestType.PR_REVOCATION_DATA;

			default:
				throw new DRMAgentException("Unsupported entitlement type: " + drmContentType.name(), DRMError.INVALID_PARAMETER);
		}
	}

	public String getCustomData() {
		return mCustomData;
	}

	public void setCustomData(String mCustomData) {
		this.mCustomData = mCustomData;
	}

	public InputStream getInputStream() {
		return mInputStream;
	}

	public InstallEntitlementRequestType getDRMEntitlementType() {
		return mInstallEntitlementRequestType;
	}

	public DRMLicenseAcquisitionHandler getDrmLicenseAcquisitionHandler() {
		return mDrmLicenseAcquisitionHandler;
	}

	public void setDrmLicenseAcquisitionHandler(DRMLicenseAcquisitionHandler drmLicenseAcquisitionHandler) {
		mDrmLicenseAcquisitionHandler = drmLicenseAcquisitionHandler;
	}

	@Override
	public boolean equals(Object o) {

		if (this == o) return true;
		if (!(o instanceof InstallEntitlementRequest)) return false;

		InstallEntitlementRequest that = (InstallEntitlementRequest)o;

		// Streams are compared with their own equals; the java.io stream classes inherit Object's
		// identity equality, so requests built from separate copies of the same bytes are unequal.
		if (mCustomData != null ? !mCustomData.equals(that.mCustomData) : that.mCustomData != null) return false;
		if (mDRMContentType != that.mDRMContentType) return false;
		if (mInstallEntitlementRequestType != that.mInstallEntitlementRequestType) return false;
		if (mInputStream != null ? !mInputStream.equals(that.mInputStream) : that.mInputStream != null) return false;

		return mDrmLicenseAcquisitionHandler != null ? mDrmLicenseAcquisitionHandler.equals(that.mDrmLicenseAcquisitionHandler) : that.mDrmLicenseAcquisitionHandler == null;

	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals with multiplier 31, so equal requests hash alike.
		int result = mInstallEntitlementRequestType != null ? mInstallEntitlementRequestType.hashCode() : 0;
		result = 31 * result + (mDRMContentType != null ? mDRMContentType.hashCode() : 0);
		result = 31 * result + (mInputStream != null ? mInputStream.hashCode() : 0);
		result = 31 * result + (mCustomData != null ? mCustomData.hashCode() : 0);
		result = 31 * result + (mDrmLicenseAcquisitionHandler != null ? mDrmLicenseAcquisitionHandler.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		// Prints the stream object through its toString, not the bytes it holds.
		return "InstallEntitlementRequest{" +
				"mCustomData='" + mCustomData + '\'' +
				", mDRMEntitlementType=" + mInstallEntitlementRequestType +
				", mDRMContentType=" + mDRMContentType +
				", mInputStream=" + mInputStream +
				", mDrmLicenseAcquisitionHandler=" + mDrmLicenseAcquisitionHandler +
				'}';
	}
}
