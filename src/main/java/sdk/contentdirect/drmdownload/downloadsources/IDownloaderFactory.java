package sdk.contentdirect.drmdownload.downloadsources;

import sdk.contentdirect.common.base.DownloaderBase;
import sdk.contentdirect.common.models.DownloaderRequest;

/**
 * Builds the downloader that suits a download's format. The application hands one in.
 */
public interface IDownloaderFactory {
	DownloaderBase create(DownloaderRequest downloaderRequest);
}
