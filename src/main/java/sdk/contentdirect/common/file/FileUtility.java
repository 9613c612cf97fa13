package sdk.contentdirect.common.file;

import java.io.File;

/**
 * File helpers of the downloads.
 */
public class FileUtility {

	/**
	 * Deletes a file, or a folder with what it holds when recursive is set.
	 *
	 * @return true when nothing is left at the path
	 */
	public static boolean delete(String path, boolean recursive) {
		if (path == null) {
			return true;
		}
		File file = new File(path);
		if (recursive && file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child.getPath(), true);
				}
			}
		}
		return file.delete() || !file.exists();
	}
}
