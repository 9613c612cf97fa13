/*
 * Accepts every file except one given file, compared with File.equals, so directory listings can
 * skip it.
 */
package com.obmelia.drmagent.v2.internal.cache;

import java.io.File;
import java.io.FileFilter;

final class ExcludeFileFilter implements FileFilter {
	
	final File excludedFile;
	
	ExcludeFileFilter(File excludedFile) {
		this.excludedFile = excludedFile;
	}
	
	public boolean accept(File pathname) {
		return !pathname.equals(excludedFile);
	}
	
}
