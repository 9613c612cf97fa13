package sdk.contentdirect.common.utilities;

/**
 * The download helpers of the downloaders (isManifest, getMaxBitRate) and the progress of a
 * download.
 */
public class DownloadHelper extends sdk.contentdirect.drmdownload.downloadsources.DownloadHelper {

	/**
	 * The share downloaded, 0 to 100; 0 while the total is unknown.
	 */
	public static double getDownloadPercentage(long downloadedBytes, long totalBytes) {
		if (totalBytes <= 0) {
			return 0;
		}
		return Math.min(100d, downloadedBytes * 100d / totalBytes);
	}
}
