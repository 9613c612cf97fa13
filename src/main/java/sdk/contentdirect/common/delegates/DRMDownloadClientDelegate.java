package sdk.contentdirect.common.delegates;

import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.responses.DRMDownloadResponseBase;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * Receives the outcome of an asynchronous download or DRM operation. The defaults log it; an error
 * that carries its request's token goes to the plain error handler unless a subclass wants the
 * token.
 */
public abstract class DRMDownloadClientDelegate<T extends DRMDownloadResponseBase> {

	public void OnRequestSuccessful(T response) {
		SdkLog.getLogger().log(Level.FINE, "DRM download request successful");
	}

	public void OnRequestError(DRMDownloadException exception) {
		SdkLog.getLogger().log(Level.SEVERE, "DRM download request error", exception);
	}

	public void OnRequestError(Object token, DRMDownloadException exception) {
		OnRequestError(exception);
	}
}
