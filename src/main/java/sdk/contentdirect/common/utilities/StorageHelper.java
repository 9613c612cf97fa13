package sdk.contentdirect.common.utilities;

import android.content.Context;

import java.io.File;

/**
 * Where downloads are stored.
 */
public class StorageHelper {

	/**
	 * The download folder, ending in a separator: the SD card path when downloads may go to
	 * external storage and one is given, else the app's own files folder.
	 */
	public static String getLocalVideoDownloadFolder(Context context, String sdCardPath, boolean canDownloadToExternalStorage) {
		String folder = (canDownloadToExternalStorage && sdCardPath != null && sdCardPath.trim().length() > 0)
				? sdCardPath : context.getFilesDir().getAbsolutePath();
		return folder.endsWith(File.separator) ? folder : folder + File.separator;
	}
}
