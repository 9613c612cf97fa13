package sdk.contentdirect.common.interfaces;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.responses.AcquireLicenseResponse;

import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;

/**
 * Acquires the licence of a protected content, either reporting to a delegate or blocking.
 */
public interface ILicenseAcquirer {

	void acquireLicense(AcquireLicenseRequest request, DRMDownloadClientDelegate<AcquireLicenseResponse> delegate);

	AcquireLicenseResponse acquireLicenseSync(AcquireLicenseRequest request) throws DRMDownloadException;
}
