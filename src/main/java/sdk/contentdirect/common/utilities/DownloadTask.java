/*
 * doInBackground runs on AsyncTask's worker thread and fetches the file synchronously. It turns
 * every outcome into a single result object, either a response or a DRMDownloadException.
 * onPostExecute then runs on the main thread and picks the delegate callback from that object's
 * type. The fileDownloadObj field carries the input from the background step to the callback step.
 */
package sdk.contentdirect.common.utilities;

import android.os.AsyncTask;

import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.exceptions.DRMDownloadException;
import com.cd.sdk.lib.models.requests.DownloadExtraFileRequest;
import com.cd.sdk.lib.models.responses.DownloadExtraFileResponse;

import java.io.File;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.file.SingleConnectionFileDownloader;

/**
 * Fetches one extra file of a content (such as a caption file) to its save path in the background,
 * then tells the delegate: the saved path and the request's token on success, the token and the
 * error otherwise.
 */
public class DownloadTask extends AsyncTask<FileDownloadObj, Void, Object> {

	private FileDownloadObj fileDownloadObj;

	@Override
	protected Object doInBackground(FileDownloadObj... params) {
		// Only the first argument is used. The field keeps it for onPostExecute.
		fileDownloadObj = params[0];
		DownloadExtraFileRequest request = fileDownloadObj.request;
		try {
			SingleConnectionFileDownloader.SingleConnectionFileDownloaderResponse downloaded = new SingleConnectionFileDownloader()
					.downloadFileSync(new SingleConnectionFileDownloader.SingleConnectionFileDownloaderRequest(request.fileURL, request.savePath, null));
			// With checkFileSize set, a reported size of 0 or less counts as a failure. It is
			// thrown as IO_ERROR, so the first catch returns it unchanged.
			if (request.checkFileSize && downloaded.FileSize <= 0) {
				throw new DRMDownloadException("Downloaded file is empty: " + request.fileURL, Enums.CDDRMDownloadExceptionType.IO_ERROR);
			}
			DownloadExtraFileResponse response = new DownloadExtraFileResponse();
			response.savePath = new File(request.savePath).getPath();
			response.token = request.token;
			return response;
		} catch (DRMDownloadException e) {
			// An exception that is already a DRMDownloadException passes through as the result.
			return e;
		} catch (Exception e) {
			// Any other failure is logged and wrapped as IO_NETWORK_ERROR, keeping the cause in
			// originalException.
			SdkLog.getLogger().log(Level.SEVERE, "Error downloading file " + request.fileURL, e);
			DRMDownloadException exception = new DRMDownloadException("Error downloading file " + request.fileURL, Enums.CDDRMDownloadExceptionType.IO_NETWORK_ERROR);
			exception.originalException = e;
			return exception;
		}
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void onPostExecute(Object result) {
		// Without a delegate, the result is dropped.
		if (fileDownloadObj.delegate == null) {
			return;
		}
		if (result instanceof DownloadExtraFileResponse) {
			fileDownloadObj.delegate.OnRequestSuccessful((DownloadExtraFileResponse) result);
		} else {
			// doInBackground returns only a response or an exception, so this cast holds. The
			// token variant is called; by default it falls back to the plain error handler.
			fileDownloadObj.delegate.OnRequestError(fileDownloadObj.request.token, (DRMDownloadException) result);
		}
	}
}
