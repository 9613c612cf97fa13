package sdk.contentdirect.common.utilities;

import java.io.File;

import sdk.contentdirect.common.file.FileUtility;

/**
 * File operations on the download storage.
 */
public class FileStorageProvider {

	/**
	 * Deletes what the folder holds and keeps the folder. A missing folder is left missing.
	 */
	public static void DeleteDirectoryContents(String directoryPath) {
		File[] children = new File(directoryPath).listFiles();
		if (children != null) {
			for (File child : children) {
				FileUtility.delete(child.getPath(), true);
			}
		}
	}
}
