/*
 * Base for format-specific downloaders. resolveInfo looks up already-cached media info under the
 * key that getCacheKey returns, and returns null when nothing is cached. getCacheKey, prepare and
 * createDownloader throw UnsupportedOperationException until a subclass overrides them.
 */
package com.obmelia.drmagent.v2.internal.download;

import com.obmelia.drmagent.v2.internal.cache.CacheManager;
import com.obmelia.drmagent.v2.internal.cache.CachedMediaInfo;

import java.io.IOException;
import java.net.URL;

public abstract class BaseDownloader {

	public final CachedMediaInfo resolveInfo(DownloadRequest request) {
		String cacheKey = getCacheKey(request);
		if (CacheManager.isCached(cacheKey)) {
			return CacheManager.getMediaInfo(cacheKey);
		}
		return null;
	}

	protected String getCacheKey(DownloadRequest request) {
		throw new UnsupportedOperationException("Not supported");
	}

	public CachedMediaInfo prepare(DownloadRequest request) throws IOException {
		throw new UnsupportedOperationException("Not supported");
	}

	public DownloadAndPlayManager.CacheTask createDownloader(DownloadRequest request) {
		throw new UnsupportedOperationException("Not supported");
	}

	/**
	 * Combines the content URL with a per-part string, such as a segment URL, into a single cache
	 * key. The third argument to buildKey is passed as null.
	 */
	public static String buildCacheKey(URL url, final String urlForCacheKey) {
		return CacheManager.buildKey(url.toString(), urlForCacheKey, null);
	}
}
