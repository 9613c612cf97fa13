/*
 * Cache item that stores a set of cache entry names under the fixed name "cache.idx". Its body is
 * an int count followed by that many modified-UTF strings; writeBody emits this layout after the
 * shared header that CacheItem.save writes, and readBody parses it back into the set. Equality and
 * hash extend the base header comparison with the name set.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public final class CacheIndex extends CacheItem {
	public Set<String> cacheNames;

	public CacheIndex() {
		// Version 9 matches the version that writeHeader always stamps on items it writes.
		this(9);
	}

	protected CacheIndex(int version) {
		super(CacheItemType.CACHE_INDEX, version);
		this.cacheName = "cache.idx";
		this.allowOverwrite = true;
		
		this.cacheNames = new HashSet<String>();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof CacheIndex)) {
			return false;
		}
		if (!super.equals(o)) {
			return false;
		}

		final CacheIndex that = (CacheIndex) o;
		if (cacheNames != null ? !cacheNames.equals(that.cacheNames) : that.cacheNames != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (cacheNames != null ? cacheNames.hashCode() : 0);
		return result;
	}

	@Override
	public String toString() {
		return "CacheIndex{" +
				"mCacheNames=" + cacheNames +
				"} " + super.toString();
	}
	
	@Override
	protected void readBody(DataInputStream input, DataSpec dataSpec) throws IOException {
		DRMAgentLogger.v(LOG_TAG, "Loading cache item names");

		// A zero or negative count leaves the set empty, since the loop then runs no iterations.
		int size = input.readInt();

		DRMAgentLogger.v(LOG_TAG, "Number of entries: " + size);

		for (int i = 0; i < size; ++i) {
			// Duplicate names in the stream collapse into one set entry, so the set size can be
			// smaller than the stored count.
			cacheNames.add(input.readUTF());
		}

		DRMAgentLogger.v(LOG_TAG, "%d entries loaded", cacheNames.size());
	}

	@Override
	protected int getBufferSize() {
		// Estimates 33 bytes per name and rounds up to the next 1024-byte block, adding a whole
		// block even when the estimate is already a multiple; e.g. 40 names give 1320, then (1 +
		// 1) * 1024 = 2048, and 0 names give 1024.
		final int calculatedLength = (1 + 16 + 16) * cacheNames.size();
		return ((calculatedLength / 1024) + 1) * 1024;
	}

	@Override
	protected void writeBody(DataOutputStream output) throws IOException {
		DRMAgentLogger.v(LOG_TAG, "Storing %d cache item names", cacheNames.size());

		// The count must come first, because readBody reads it to know how many strings follow.
		output.writeInt(cacheNames.size());
		for (final String cacheName : cacheNames) {
			output.writeUTF(cacheName);
		}

		DRMAgentLogger.v(LOG_TAG, "Cache item names stored");
	}

	@Override
	public boolean isEvictionExempt() {
		// Unlike the base default of false, the index reports itself as exempt from eviction.
		return true;
	}

	private final static String LOG_TAG = "CachedItemNames";
}
