package sdk.contentdirect.common.utilities;

import com.cd.sdk.lib.models.requests.DownloadExtraFileRequest;

import sdk.contentdirect.common.delegates.DRMDownloadClientDelegate;

/**
 * A file for a DownloadTask to fetch and the delegate told how it went.
 */
public class FileDownloadObj {
	public DownloadExtraFileRequest request;
	public DRMDownloadClientDelegate delegate;
}
