/*
 * Stores and loads cache entries keyed by strings built from request URLs, either in an in-memory
 * map or as files under cacheDirectory, chosen by memoryMode. On disk, getCacheFile maps each key
 * to a nested path, storeItem and storeFromStream write entries (zipped when the item is
 * read-only), and loadItem reads them back, spotting zipped files by their first two bytes. Most
 * per-entry access runs under a per-key read/write lock from acquireLock, reference-counted in
 * lockEntries under globalLock, and each handle must go back through releaseLock exactly once.
 * Media-info entries are also listed in a shared index entry, and checkIntegrity walks a media
 * info's tracks to bring segment completeness flags in line with what is actually cached.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class CacheManager {
	
	/**
	 * When true, entries live only in memoryCache and no files are touched; most methods branch on
	 * this first, and storeFromStream rejects this mode outright.
	 */
	public static boolean memoryMode 	= false;
	public static boolean cacheEnabled 	= true;
	/**
	 * Root of the on-disk layout; getCacheFile adds a slash only when this lacks one.
	 */
	public static String cacheDirectory = "/sdcard/obmelia-cache/";
	
	public static String defaultKey = "__DEFAULT__";
	
	/**
	 * When true, buildKey drops everything from the first '?' onward, so URLs differing only in
	 * query string share one key.
	 */
	public static boolean stripQueryParams = false;
	
	/**
	 * One entry per key currently locked or waiting for a lock, so that every thread working on
	 * that key shares the same ReentrantReadWriteLock.
	 */
	private static Map<String, CacheLockEntry> lockEntries = new ConcurrentHashMap<String, CacheLockEntry>();
	/**
	 * Guards lockEntries and the reference counts inside each entry; it is held only briefly and
	 * never while waiting on a per-key lock.
	 */
	private static Lock globalLock = new ReentrantLock();
	
	/**
	 * In disk mode, persistent items are also kept here and loadItem returns them without reading
	 * the file.
	 */
	private static Map<String, CacheItem> fastCache = new ConcurrentHashMap<String, CacheItem>();
	/**
	 * Names currently being downloaded; the set only guards against starting the same name twice
	 * and is not consulted by the storage methods.
	 */
	private static Set<String> inProgressItems = Collections.synchronizedSet(new HashSet<String>());
	
	// Items cached in memory (uses more RAM but avoids local storage)
	private static Map<String, CacheItem> memoryCache = new ConcurrentHashMap<String, CacheItem>();
	
	/** Clears all the cache */
	public static void clearCache() {
		// The global lock keeps acquireLock and releaseLock from running while the cache is
		// emptied; per-key locks are not taken, so entries being read or written at that moment
		// are not waited for.
		globalLock.lock();
		
		fastCache.clear();
		
		try {
			if(memoryMode) {
				memoryCache.clear();
			} else {
				File dirRef = new File(cacheDirectory);
				
				if(dirRef.exists()) {
					DRMUtilities.clearDirectory(dirRef);
				}
			}
			
		} finally {
			globalLock.unlock();
		}
	}
	
	/**
	 * Memory mode checks only the map, without a lock. Otherwise a read lock is held while
	 * fastCache and then the file are checked; a half-written ".cmt" file for an eviction-exempt
	 * item is not seen until it is renamed.
	 */
	public static boolean isCached(String cacheName) {
		if(memoryMode) {
			return memoryCache.containsKey(cacheName);
		}
		
		LockHandle handle = acquireLock(cacheName, false);

		try {
			if(fastCache.containsKey(cacheName)) {
				return true;
			} else {
				return getCacheFile(cacheName).exists();				
			}
		} finally {
			releaseLock(cacheName, handle);
		}
	}
	
	/**
	 * Returns false, and logs a warning, when the name is already in progress, because Set.add
	 * leaves the set unchanged for a duplicate.
	 */
	public static boolean startDownload(String cacheName) {
		DRMAgentLogger.v("CacheManager", "In-Progress adding: %s", cacheName);
		
		boolean ok = inProgressItems.add(cacheName);
		
		if(!ok) {
			DRMAgentLogger.w("CacheManager", "Attempting to download the same item again: %s.", cacheName);
		}
		
		return ok;
	}
	
	/**
	 * Returns false when the name was not in the set, whether it was never started or was already
	 * finished.
	 */
	public static boolean finishDownload(String cacheName) {
		boolean ok = inProgressItems.remove(cacheName);
		
		if(!ok) {
			DRMAgentLogger.w("CacheManager", "Attempting to mark as finished an item that was either not started, or already finished: %s.", cacheName);
		}
		
		return ok;
	}
	
	/**
	 * Writes an item under its key's write lock. In disk mode the item is serialised with
	 * item.save through a DataOutputStream, wrapped in a single-entry zip when compressed. Any
	 * failure deletes the target file and surfaces as a DRMAgentException. After the item lock is
	 * released, media-info items are also added to the index under the separate "index" write
	 * lock.
	 */
	public static void storeItem(CacheItem item) {
	
		DRMAgentLogger.v("CacheManager", "Storing cache item for %s : %s", item.cacheName, item);
		
		final long started = System.currentTimeMillis();
		
		LockHandle handle = acquireLock(item.cacheName, true);
		
		try {
		
			if(memoryMode) {
				
				// The 500000-byte check only warns; the item is stored regardless.
				if(item.getType() == CacheItemType.CACHED_MEDIA_CONTENT && ((CachedMediaContent)item).getResponseBodySize() > (500000)) {
					DRMAgentLogger.w("CacheManager", "Attempting to store more than 500kb into in-memory cache - is this really what you want to do?");
				}
				
				// A previous item under the same key is replaced, with a warning.
				if(memoryCache.put(item.cacheName, item) != null) {
					DRMAgentLogger.w("CacheManager", "In-memory cache put resulted in collision");
				}
			} else {
				
				// This happens before the overwrite check, so the fast cache holds the new item
				// even when the file below is kept.
				if(item.getType().isPersistent()) {
					fastCache.put(item.cacheName, item);
				}
				
				File cacheFile = getCacheFile(item.cacheName);
				
				// Existing files are kept unless the item allows overwrite; the method then
				// returns early and the finally block still releases the lock.
				if(cacheFile.exists() && !item.allowOverwrite) {
					DRMAgentLogger.w("CacheManager", "Cached file %s already exists, will not overwrite : ", item.cacheName, item);
					return;
				}

				final long startTime = System.currentTimeMillis();
				// Eviction-exempt items are written to a sibling "<name>.cmt" file and only
				// replace the real file once fully written, so the real name never points at a
				// partial write of such an item.
				final File targetFile = item.isEvictionExempt() ? new File(cacheFile.getParent(), cacheFile.getName() + ".cmt") : cacheFile;
				
				try {
					prepareFile(item.cacheName, targetFile);

					// Read-only items are stored zipped; loadItem and readItemType tell the two
					// formats apart by the leading zip signature bytes.
					boolean compress = item.isReadOnly();
					
					ZipOutputStream zipStream = null;
					
					// Ugliness so we can use an output stream pointing to the file if not zipping or a reference to the ZipOutputStream if zipping
					OutputStream baseOs = new BufferedOutputStream(new FileOutputStream(targetFile), item.getBufferSize());
						
					// The single entry name "CachedItem" must match what loadItem and readItemType
					// check when reading back.
					if(compress) {
						zipStream = new ZipOutputStream(baseOs);
						zipStream.setMethod(Deflater.DEFLATED);
						zipStream.putNextEntry(new ZipEntry("CachedItem"));
					}
					
					final OutputStream targetOs = compress ? new BufferedOutputStream(zipStream, 4096) : baseOs;
					final DataOutputStream dataStream = new DataOutputStream(targetOs);
					
					try {
						item.save(dataStream);
						dataStream.flush();
					} finally {
						// The zip entry is closed before the streams so its trailer is written;
						// closing dataStream then closes the whole chain down to the file.
						if(compress) {
							zipStream.closeEntry();
						}
						
						dataStream.close();
					}
					
					// Delete-then-rename swaps the finished ".cmt" file into place; both steps
					// only log on failure.
					if(item.isEvictionExempt()) {
						if(!cacheFile.delete()) {
							DRMAgentLogger.w("CacheManager", "Unable to delete cache file");
						}
						
						if(!targetFile.renameTo(cacheFile)) {
							DRMAgentLogger.w("CacheManager", "Unable to rename cache file");
						}
					}
				} catch(DRMAgentException ex) {
					// DRMAgentExceptions are rethrown as they are; the later handlers wrap other
					// failures. InterruptedIOException is caught before IOException because it is
					// a subclass, and it also restores the thread's interrupt flag.
					DRMAgentLogger.e("CacheManager", "Error while storing cache item: " + ex.getMessage(), ex);
					
					removeFiles(item.cacheName, targetFile);
					
					throw ex;
				} catch(InterruptedIOException ex) {
					Thread.currentThread().interrupt();
					
					removeFiles(item.cacheName, targetFile);
					
					DRMAgentLogger.e("CacheManager", "Interrupted while storing cache item: " + ex.getMessage(), ex);
					throw new DRMAgentException("Interrupted while storing cache item: " + ex.getMessage(), DRMError.INTERRUPTED);
				} catch(IOException ex) {
					DRMAgentLogger.e("CacheManager", "Error while storing cache item: " + ex.getMessage(), ex);
					
					removeFiles(item.cacheName, targetFile);
					
					throw new DRMAgentException("Error while storing cache item: " + ex.getMessage(), DRMError.IO_HTTP_READ_ERROR, ex);
				} catch(Exception ex) {
					DRMAgentLogger.e("CacheManager", "Error while storing cache item: " + ex.getMessage(), ex);
					
					removeFiles(item.cacheName, targetFile);
					
					throw new DRMAgentException("Error while storing cache item: " + ex.getMessage(), DRMError.CACHE_CONSISTENCY_ERROR, ex);
				}
			}
			
		} finally {
			releaseLock(item.cacheName, handle);
		}
		
		// The item lock is already released here, so the item lock and the index lock are never
		// held together. The index is rewritten only when the name is new, because Set.add returns
		// false for a duplicate.
		if(item.getType() == CacheItemType.CACHED_MEDIA_INFO) {
			LockHandle indexLock = acquireLock("index", true);
			
			try {
				CacheIndex idx = loadIndex();
				
				if(idx == null) {
					idx = new CacheIndex();
				}
				
				if(idx.cacheNames.add(item.cacheName)) {
					storeItem(idx);
				}
			} finally {
				releaseLock("index", indexLock);
			}
		}
		
		DRMAgentLogger.d("CacheManager", "Cache data %s stored in %d ms : ", item.cacheName, (System.currentTimeMillis() - started), item);
	}
	
	/**
	 * Streams a response body straight to disk through item.write, with a 50 KiB buffer. It never
	 * overwrites an existing file. On any failure the partly written file is deleted through
	 * removeItem, and IO failures recognised by DRMUtilities.isNoSpaceError are reported as
	 * IO_FILE_RESOURCE_FULL_ERROR instead of IO_FILE_WRITE_ERROR.
	 */
	public static void storeFromStream(CachedMediaContent item, InputStream src, int responseLength) throws IOException, InterruptedException {
		DRMAgentLogger.v("CacheManager", "Storing cache item from stream for %s : %s", item.cacheName, item);
		
		final long started = System.currentTimeMillis();
		
		LockHandle handle = acquireLock(item.cacheName, true);
		
		try {
			if(memoryMode) {
				throw new UnsupportedOperationException("Storing from stream is not supported by in-memory cache");
			}
			
			File cacheFile = getCacheFile(item.cacheName);
			
			if(cacheFile.exists()) {
				DRMAgentLogger.w("CacheManager", "Cached file already exists, will not overwrite:" + item.cacheName);
				return;
			}

			final long startTime = System.currentTimeMillis();
			
			prepareFile(item.cacheName, cacheFile);
			
			try {
				// Unlike storeItem, this path never compresses, so the file always starts with the
				// raw serialised item.
				final DataOutputStream dataStream = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile), 50 * 1024));
				
				try {
					item.write(dataStream, src, responseLength);
					dataStream.flush();
				} finally {
					dataStream.close();
					
					DRMAgentLogger.d("CacheManager", "Cached media content written to disk in %d milliseconds", (System.currentTimeMillis() - startTime));
				}
				
			} catch(InterruptedException ex) {
				// InterruptedException passes through unwrapped, as the method declares, after the
				// partial file is removed.
				DRMAgentLogger.v("CacheManager", "Interrupted while storing cached media content: " + ex.getMessage(), ex);
				
				removeItem(item.cacheName);
				
				throw ex;
			} catch(DRMAgentException ex) {
				DRMAgentLogger.e("CacheManager", "Error while storing cached media content: " + ex.getMessage(), ex);
				
				removeItem(item.cacheName);
				
				throw ex;
			} catch(InterruptedIOException ex) {
				DRMAgentLogger.e("CacheManager", "Interrupted while reading remote cached media content: " + ex.getMessage(), ex);
				
				Thread.currentThread().interrupt();
				
				removeItem(item.cacheName);
				
				throw new DRMAgentException("Interrupted while storing cached media content: " + ex.getMessage(), DRMError.INTERRUPTED, ex);
			} catch(IOException ex) {
				DRMAgentLogger.e("CacheManager", "Error while writing cached media content: " + ex.getMessage(), ex);
				
				removeItem(item.cacheName);
				
				DRMError error = DRMError.IO_FILE_WRITE_ERROR;
				
				if(DRMUtilities.isNoSpaceError(ex)) {
					error = DRMError.IO_FILE_RESOURCE_FULL_ERROR;
				}
					
				throw new DRMAgentException("Error while writing cached media content: " + ex.getMessage(), error, ex);
			} catch(Exception ex) {
				DRMAgentLogger.e("CacheManager", "Error while storing cached media content: " + ex.getMessage(), ex);
				
				removeItem(item.cacheName);
				
				throw new DRMAgentException("Error while storing cached media content: " + ex.getMessage(), DRMError.CACHE_CONSISTENCY_ERROR, ex);
			}
			
		} finally {
			releaseLock(item.cacheName, handle);
		}
		
		DRMAgentLogger.d("CacheManager", "Cached data %s stored in %d ms : %s", item.cacheName, (System.currentTimeMillis() - started), item);
	}
		
	/**
	 * Creates missing parent directories and an empty target file, turning every failure into a
	 * DRMAgentException. An existing file is left as is and truncated later by the
	 * FileOutputStream the caller opens.
	 */
	private static void prepareFile(String cacheName, File targetFile) {
		try {
			if(!targetFile.getParentFile().exists()) {
				if(!targetFile.getParentFile().mkdirs()) {
					DRMAgentLogger.e("CacheManager", "Could not create parent directory structure: " + targetFile.getParent());
					throw new DRMAgentException("Could not create parent directory structure: " + targetFile.getParent(), DRMError.IO_FILE_CREATION_FAILED);
				}
			}
			
			if(!targetFile.exists()) {
				if(!targetFile.createNewFile()) {
					DRMAgentLogger.e("CacheManager", "Could not create cache file");
					throw new DRMAgentException("Could not create cache file", DRMError.IO_FILE_CREATION_FAILED);					
				}
			}
			
		} catch(InterruptedIOException ex) {
			DRMAgentLogger.e("CacheManager", "Interrupted while creating cache file " + cacheName, ex);
			
			Thread.currentThread().interrupt();
			
			throw new DRMAgentException("Interrupted while creating cache file " + cacheName, DRMError.INTERRUPTED);
		} catch(IOException ex) {
			DRMAgentLogger.e("CacheManager", "Error while creating cache file " + cacheName, ex);
			
			throw new DRMAgentException("Error while creating cache file " + cacheName, DRMError.IO_FILE_CREATION_FAILED);
		}
	}
		
	/**
	 * Takes a read lock and returns the item from memory, fastCache or disk, or null when it is
	 * missing or fails to load. With closeStream true the stream is closed and the lock released
	 * before returning. With closeStream false and a disk hit, the read lock stays held and is
	 * released by the wrapping stream's close, so the caller must close it. A load failure closes
	 * the stream, deletes the file through removeItem and returns null.
	 */
	private static CacheItem loadItem(String cacheName, boolean closeStream, DataSpec spec) {
		final long started = System.currentTimeMillis();

		DRMAgentLogger.v("CacheManager", "Attempting to retrieve %s from cache (%s)", cacheName, closeStream ? "will close streams" : "not closing streams");
		
		final LockHandle lockHandle = acquireLock(cacheName, false);
		
		InputStream is = null;
		
		CacheItem result = null;

		try {
			if(memoryMode) {
				CacheItem item = memoryCache.get(cacheName);
				
				if(item == null) {
					DRMAgentLogger.d("CacheManager", "Cache file for CacheItem name %s does not exist", cacheName);
					
					// Nothing is handed out, so the lock is always given back
					closeStream = true;
					return null;
				}
				
				// In-memory items hold no open stream, so the lock is always given back
				closeStream = true;
				result = item;
			} else {
				// fastCache is checked before the file, so a persistent item stored earlier is
				// served even if its file is gone.
				CacheItem item = fastCache.get(cacheName);
				
				if(item != null) {
					if(DRMAgentLogger.isLoggableV()) DRMAgentLogger.v("CacheManager", "%s found in fast cache, returning that", cacheName, item);
					
					// Fast cache items hold no open stream, so the lock is always given back
					closeStream = true;
					return item;
				}
				 
				File targetFile = getCacheFile(cacheName);
				
				if(!targetFile.exists()) {
					DRMAgentLogger.d("CacheManager", "Cache file for CacheItem name %s does not exist", cacheName);
					
					// Nothing is handed out, so the lock is always given back
					closeStream = true;
					return null;
				}
				
				try {
					// Check whether it is a normal CacheItem or a zipped CacheItem
					final boolean closeStreams = closeStream;
					
					final String name = cacheName;
					
					// The two-byte pushback lets the format be sniffed without consuming bytes
					// that CacheItem.read needs afterwards.
					PushbackInputStream pis = new PushbackInputStream(
											new BufferedInputStream(new FileInputStream(targetFile))
											, 2) {
						// Makes sure the lock is released only once, even if the stream is closed more than once
						boolean closed = false;
						
						public void close() throws IOException {
							super.close();
							
							// When closeStream is true, the finally block of loadItem releases the
							// lock instead, so this override must not release it a second time.
							if(!closeStreams) {
								if(!closed) {
									releaseLock(name, lockHandle);
									closed = true;
								}
							}
						}
						
					};
						
					byte[] buffer = new byte[2];
					
					final int len = 2;
							
					// A file shorter than two bytes is treated as corrupt; closing pis here does
					// not release the lock because the finally block does.
					if(pis.read(buffer, 0, len) != len) {
						pis.close();
						throw new DRMAgentException("Could not read 1st 2 bytes", DRMError.CACHE_CONSISTENCY_ERROR);
					} else {
						pis.unread(buffer, 0, len);
					}
					
					is = pis;
					
					// These are the first two bytes of a zip archive, as written by storeItem's
					// compressed path; anything else is read as a plain serialised item.
					if(buffer[0] == 80 && buffer[1] == 75) {
						ZipInputStream zipStream = new ZipInputStream(pis);
						
						java.util.zip.ZipEntry ze = zipStream.getNextEntry();
						
						if(!"CachedItem".equals(ze.getName())) {
							throw new DRMAgentException("Names in zip do not match", DRMError.CACHE_CONSISTENCY_ERROR);
						} 
						
						is = new BufferedInputStream(zipStream, 4096);
					} else {
						is = pis;
					}
				} catch(Exception ex) {
					throw ex;
				}
				
				// The item is deserialised from the decompressed or plain stream; the spec is
				// passed through to CacheItem.read.
				item = CacheItem.read(is, spec);
				
				result = item;
				
				// For closeStream false the stream is left open, and any lazily read content in
				// the item still comes from this stream.
				if(closeStream) {
					is.close();
				}
			}
			
		} catch(Exception ex) {
			// Closing the stream in this path also releases the lock when closeStream is false,
			// through the override above; an interrupt while closing restores the interrupt flag
			// and is rethrown.
			DRMAgentLogger.e("CacheManager", "Error while loading cache item: " + ex.getMessage(), ex);
		
			if(is != null) {
				try {
					is.close();
				} catch(InterruptedIOException ex2) {
					Thread.currentThread().interrupt();
					
					throw new DRMAgentException("Interrupted while closing stream: " + ex2.getMessage(), DRMError.INTERRUPTED);
				} catch(IOException ex2) {
					DRMAgentLogger.e("CacheManager", "Error while closing stream: " + ex2.getMessage(), ex2);
				}
			}
			
			// A corrupt or unreadable entry is deleted, so the next lookup sees a miss instead of
			// failing again.
			removeItem(cacheName);
		} finally {
			// In the in-memory, fast-cache and missing-file paths closeStream was forced to true
			// above, so the lock is released here for them too.
			if(closeStream) {
				releaseLock(cacheName, lockHandle);
			}
		}

		DRMAgentLogger.d("CacheManager", "CacheItem %s loaded from cache in %d ms : %s", cacheName, (System.currentTimeMillis() - started), result);
		
		return result;
	}
	
	/**
	 * In disk mode this deletes only the file, without taking a lock or touching fastCache. If
	 * deletion fails, the file is scheduled for deletion when the JVM exits.
	 */
	public static void removeItem(String cacheName) {
		if(memoryMode) {
			memoryCache.remove(cacheName);
			return;
		}
		
		DRMAgentLogger.e("CacheManager", "Error loading CacheItem " + cacheName + " from cache, will remove cached item");
		final File targetFile = getCacheFile(cacheName);
		
		if(!targetFile.delete()) {
			targetFile.deleteOnExit();
		}
	}
	
	/**
	 * Used on storeItem failures; it also drops the fast-cache copy so a failed write is not
	 * served from memory.
	 */
	private static void removeFiles(String cacheName, File... fileList) {
		if(memoryMode) {
			memoryCache.remove(cacheName);
			return;
		}
		
		fastCache.remove(cacheName);
		
		DRMAgentLogger.e("CacheManager", "Error loading CacheItem " + cacheName + " from cache, will remove cached items");
		for(int i=0; i<=(fileList.length - 1); i++) {
			final File targetFile = fileList[i];

			// Register to delete files that have issues, only do this if we can't delete them now for some reason
			if(!targetFile.delete()) {
				targetFile.deleteOnExit();
			}
		}
	}
	
	/**
	 * A key without '-' maps straight to a file in cacheDirectory, as with "cache.idx". Otherwise
	 * the first seven characters of the part before the first dash become nested directories, and
	 * the part after it becomes the file name. For example "abcdef0123-99ff" maps to
	 * cacheDirectory/a/b/c/d/e/f/0/99ff. Parts after a second dash are ignored, and a first part
	 * shorter than seven characters makes charAt throw.
	 */
	private static File getCacheFile(String cacheName) {
		final String[] parts = cacheName.split("-");
		
		if(parts.length == 1) {
		
			// It is probably the case of the index
			return new File(cacheDirectory, parts[0]);
			
		} else {
		
			final String url = parts[0];
			final String outputKey = parts[1];
			
			String dir = (cacheDirectory + (cacheDirectory.endsWith("/") ? "" : "/"));
			
			for(int i=0; i<=6; i++) {
				dir = dir + url.charAt(i) + "/";
			}
			
			return new File(dir, outputKey);
		}
	}
	
	/**
	 * Same as buildKey with "DEFAULT" as the extra text and no headers.
	 */
	public static String buildDefaultKey(String url) {
		return buildKey(url, "DEFAULT", null);
	}
	
	public static String buildKey(String url, String moreStuff, String headers) {
		
		// split on "\\?" keeps only the text before the first '?'.
		if(stripQueryParams && url.contains("?")) {
			final String[] parts = url.split("\\?");
			
			url = parts[0];
			
			DRMAgentLogger.v("CacheManager", "Removing query string params from url.");
		}
		
		String norange = "";
		
		for(String[] hdr : DRMUtilities.parseHeaders(headers)) {
			if("Range".equals(hdr[0])) {
				norange = hdr[1];
			}
		}
		
		String rnd = "" + (moreStuff == null ? "" : moreStuff) + norange; 
		
		return DRMUtilities.md5Hex(url.getBytes()) + "-" + DRMUtilities.md5Hex((url + rnd).getBytes());
    }
	
	/**
	 * Builds a DRMCacheInfo from a stored media info. The state is COMPLETE when the video is
	 * complete, PARTIAL when at least one video segment exists, and NONE otherwise. Returns null
	 * for a missing entry or one of another type, and wraps any exception as IO_ERROR.
	 */
	public static DRMCacheInfo getCacheInfo(String cacheName) {
		try {
			final CacheItem item = loadItem(cacheName, true, null);
			
			if(item != null && item.getType() == CacheItemType.CACHED_MEDIA_INFO) {
				final CachedMediaInfo cmi = (CachedMediaInfo)item;
				
				List<DRMContent.AudioTrack> audioTrackList = new ArrayList<DRMContent.AudioTrack>();
				List<DRMContent.SubtitleTrack> subtitleTrackList = new ArrayList<DRMContent.SubtitleTrack>();
				
				for(CachedMediaInfo.AudioTrackInfo curValue : cmi.getAudioTracks().values()) {
					audioTrackList.add(curValue.getAudioTrack());
				}
				
				for(CachedMediaInfo.SubtitleTrack curValue : cmi.getSubtitleTracks().values()) {
					subtitleTrackList.add(curValue.getSubtitleTrack());
				}
				
				return new DRMCacheInfo(cmi.rootUrl.toURI(), 
									cacheName, 
										cmi.isVideoComplete() ? DRMCacheState.COMPLETE : ((cmi.getVideoSegmentCount() > 0) ? DRMCacheState.PARTIAL : DRMCacheState.NONE),
												cmi.getVideoTrack().getVideoTrack(),
													audioTrackList,
														subtitleTrackList,
															(long)cmi.getVideoTotalDuration(),
																(long)cmi.getVideoDuration(),
																	cmi.getCachedBytes(),
																		cmi.getStartTime(),
																			new DRMCacheInfo.CalculateCachedSizeCallback() {
																				// The size is computed only when the callback is
																				// invoked, not when the info object is built.
																				public long calculate(String name) {
																					return calculateCachedSize(name);
																				}
					});
			}
			
			return null;
		} catch(Exception ex) {
			throw new DRMAgentException("Unable to load cache information: " + ex.getMessage(), DRMError.IO_ERROR, ex);
		}
	}
	
	/**
	 * totalBytes starts as nfoResponseLength. Parsed headers may replace it through applyHeaders;
	 * with no headers at all, a non-null body's length replaces it instead.
	 */
	public static CachedMediaContent createMediaContent(String cacheName, String url, int responseCode, String responseHeaders, int nfoResponseLength, byte[] responseBody) {
		final List<String[]> hdrParsed = DRMUtilities.parseHeaders(responseHeaders);
		
		final CachedMediaContent cachedItem = new CachedMediaContent();
		
		cachedItem.cacheName = cacheName;
		cachedItem.responseCode = responseCode;
		cachedItem.responseHeaders = responseHeaders;
		cachedItem.totalBytes = nfoResponseLength;
		cachedItem.setResponseBodySize(nfoResponseLength);
		cachedItem.setData(responseBody);
		cachedItem.type2 = url;
		
		if(!hdrParsed.isEmpty()) {
			applyHeaders(cachedItem, hdrParsed);
		} else if(responseBody != null) {
			cachedItem.totalBytes = responseBody.length;
		}
		
		return cachedItem;
	}
	
	/**
	 * Content-Range is preferred over Content-Length, and names are matched exactly and
	 * case-sensitively. "bytes 100-199/1000" gives from 100, to 199 and total 1000.
	 * "Content-Length: 500" gives from 0, to 500 and total 500. A Content-Range that does not
	 * match the pattern sets all three to -1.
	 */
	private static void applyHeaders(CachedMediaContent cm, List<String[]> hdrParsed) {
		final long rangeFrom, rangeTo, total;
		
		String[] contentRange = findHeader("Content-Range", hdrParsed);
		
		if(contentRange == null) {
			String[] contentLength = findHeader("Content-Length", hdrParsed);
			
			if(contentLength == null) {
				// Without either header, as with chunked transfer, the values the caller set stay.
				return;
			}
			
			rangeFrom = 0;
			// A non-numeric Content-Length throws NumberFormatException from Long.parseLong, which
			// this method does not catch.
			rangeTo = Long.parseLong(contentLength[1]);
			
			total = rangeTo;
		} else {
			// The pattern needs the literal "bytes " prefix and a numeric total, so a "*" total
			// falls through to the -1 case.
			Matcher crMatcher = Pattern.compile("bytes (\\d{1,20})-(\\d{1,20})/(\\d{1,20})").matcher(contentRange[1]);
			
			if(crMatcher.matches()) {
				rangeFrom = Long.parseLong(crMatcher.group(1));
				rangeTo = Long.parseLong(crMatcher.group(2));
				total = Long.parseLong(crMatcher.group(3));
			} else {
				rangeFrom = rangeTo = total = -1;
			}
		}
		
		cm.totalBytes = total;
		cm.from = rangeFrom;
		cm.to = rangeTo;
	}
	
	/**
	 * Returns the first header with this exact name, or null.
	 */
	private static String[] findHeader(String name, List<String[]> headers) {
		for(String[] cur: headers) if(name.equals(cur[0])) return cur;
		
		return null;
	}
	
	/**
	 * Counts are raised under globalLock before waiting, so a concurrent releaseLock cannot drop
	 * the entry while this thread waits on its lock. The wait itself happens outside globalLock
	 * and gives up after 15 seconds, undoing the count. A thread holding the write lock can also
	 * take the read lock, but a read lock cannot be upgraded to a write lock.
	 */
	private static LockHandle acquireLock(String cacheName, boolean write) {
		DRMAgentLogger.v("CacheManager", "Retrieving %s lock for %s", write ? "write" : "read", cacheName);

		globalLock.lock();
		
		CacheLockEntry holder;
		
		try {
			holder = lockEntries.get(cacheName);
			
			if(holder == null) {
				holder = new CacheLockEntry();
				
				holder.rwLock = new ReentrantReadWriteLock();

				lockEntries.put(cacheName, holder);
			}
			
			holder.readCount += (write ? 0 : 1);
			holder.writeCount += (write ? 1 : 0);
		} finally {
			globalLock.unlock();
		}
		
		try {
			Lock lock = write ? holder.rwLock.writeLock() : holder.rwLock.readLock();
			
			// On timeout the counts are rolled back and the entry is removed if no one else
			// references it, then an IO_ERROR exception is thrown.
			if(!lock.tryLock(15000, TimeUnit.MILLISECONDS)) {
				final String msg = "Could not obtain cache item " + (write ? "write" : "read") + " locker lock before timeout: " + cacheName;
				
				DRMAgentLogger.e("CacheManager", msg);
				
				globalLock.lock();
				
				try {
					holder.readCount -= (write ? 0 : 1);
					holder.writeCount -= (write ? 1 : 0);
					
					if(holder.readCount == 0 && holder.writeCount == 0) {
						lockEntries.remove(cacheName);
					}
				} finally {
					globalLock.unlock();
				}
				
				throw new DRMAgentException(msg, DRMError.IO_ERROR);
			}
			
			DRMAgentLogger.v("CacheManager", "Lock obtained: " + cacheName);
			DRMAgentLogger.v("CacheManager", "  Read Ref:  " + holder.readCount);
			DRMAgentLogger.v("CacheManager", "  Write Ref: " + holder.writeCount);
			
			LockHandle handle = new LockHandle();
			handle.lock = lock;
			handle.read = !write;
			
			return handle;
			
		} catch (InterruptedException e1) {
			DRMAgentLogger.e("CacheManager", "Interrupted while obtaining cache item lock", e1);
			throw new DRMAgentException("Interrupted while obtaining cache item lock", DRMError.INTERRUPTED);
		}
	}
	
	/**
	 * Must be passed the handle that acquireLock returned for the same name. The lock is unlocked
	 * and the matching count lowered under globalLock, and the entry is dropped once both counts
	 * reach zero. It throws INVALID_STATE if the entry is already gone.
	 */
	private static void releaseLock(String cacheName, LockHandle handle) {
		globalLock.lock();

		try {
			CacheLockEntry holder = lockEntries.get(cacheName);
			
			if(holder == null) {
				throw new DRMAgentException("No lock holder available when going to unlock: " + cacheName, DRMError.INVALID_STATE);
			}
			
			// We have the right item, unlock and remove
			handle.lock.unlock();
			
			holder.readCount -= (handle.read ? 1 : 0);
			holder.writeCount -= (handle.read ? 0 : 1);
			
			if(DRMAgentLogger.isLoggableV()) DRMAgentLogger.v("CacheManager", "Lock released: " + cacheName);
			if(DRMAgentLogger.isLoggableV()) DRMAgentLogger.v("CacheManager", "  Read Ref:  " + holder.readCount);
			if(DRMAgentLogger.isLoggableV()) DRMAgentLogger.v("CacheManager", "  Write Ref: " + holder.writeCount);
			
			if(holder.readCount == 0 && holder.writeCount == 0) {
				DRMAgentLogger.v("CacheManager", "Removing cache lock holder due to no references");
				lockEntries.remove(cacheName);
			}
		} finally {
			globalLock.unlock();
		}
	}
	
	/** Retrieve the size on disk that was taken by the item */
	public static long calculateCachedSize(String cacheName) {
		// Reads the entry's type without a lock. A media content entry counts its own file length,
		// which is the compressed size when zipped. A media info entry counts the combined length
		// of all other files in its directory, but not their subdirectories. Any other type, or
		// any error, yields 0.
		final long started = System.currentTimeMillis();
		
		final File f;
		
		long len;

		try {
			len = 0;
			
			f = getCacheFile(cacheName);
		
			final CacheItemType type = readItemType(f);
			
			switch(type) {
				case CACHED_MEDIA_CONTENT : {
					len = f.length();

					break;
				}
				case CACHED_MEDIA_INFO : {
					// listFiles returns null on an I/O error or when the path is not a directory,
					// so the sum then stays 0.
					final File[] files = f.getParentFile().listFiles(new ExcludeFileFilter(f));

					long lenVar = 0;
					if(files != null) {
						for(int i=0; i<=files.length-1; i++) {
							lenVar += files[i].length();
						}
					}
					
					len = lenVar;

					break;
				}
				default:
					break;
			}
		} catch(Exception ex) {
			DRMAgentLogger.e("CacheManager", "Error occurred while calculating space occupied: " + ex.getMessage(), ex);
			
			return 0;
		}
		
		DRMAgentLogger.i("CacheManager", "Calculated space occupied by %s completed in %d ms", cacheName, (System.currentTimeMillis() - started));
		
		return len;
	}
	
	/**
	 * Returns the type stored in the first int of the serialised item, reading through the zip
	 * entry when the file starts with the zip signature. The stream is always closed before
	 * returning or throwing.
	 */
	private static CacheItemType readItemType(File f) throws Exception {
		PushbackInputStream pis = new PushbackInputStream(
				new BufferedInputStream(new FileInputStream(f)), 2);
		
		InputStream is = pis;
		
		byte[] buffer = new byte[2];
		
		final int len = 2;
		
		if(pis.read(buffer, 0, len) != len) {
			pis.close();
			throw new DRMAgentException("Could not read 1st 2 bytes", DRMError.CACHE_CONSISTENCY_ERROR);
		} else {
			pis.unread(buffer, 0, len);
		}
		
		if(buffer[0] == 80 && buffer[1] == 75) {
			ZipInputStream zipStream = new ZipInputStream(pis);
			
			java.util.zip.ZipEntry ze = zipStream.getNextEntry();
			
			if(ze == null || !"CachedItem".equals(ze.getName())) {
				pis.close();
				throw new DRMAgentException("Names in zip do not match", DRMError.CACHE_CONSISTENCY_ERROR);
			}
			
			is = new BufferedInputStream(zipStream, 4);
		}
		
		// Only one int is read, so the small 4-byte buffer on the zipped path is enough.
		final DataInputStream dis = new DataInputStream(is);
		
		try {
			return CacheItemType.fromIndex(dis.readInt());
		} finally {
			dis.close();
		}
	}
	
	/**
	 * Creates an unsaved media info; nothing is stored until it is passed to storeItem.
	 */
	public static CachedMediaInfo createMediaInfo(String cacheName, URL url) {
		final CachedMediaInfo mi = new CachedMediaInfo();
		
		mi.cacheName = cacheName;
		mi.rootUrl = url;
		
		return mi;
	}

	/**
	 * Removes the entry in memory, or its fast-cache copy and file on disk. The lock is released
	 * and then taken again before clearing the parent directory, so the second step also runs
	 * under the write lock. Clearing that directory removes every other key that shares the same
	 * seven-character path prefix.
	 */
	public static void deleteItem(String cacheName, boolean deleteParentStructureToo) {
		LockHandle lock = acquireLock(cacheName, true);
		
		File parentDir = null;
		
		try {

			if(memoryMode) {
				memoryCache.remove(cacheName);
			} else {
				if(fastCache.containsKey(cacheName)) {
					fastCache.remove(cacheName);
				}

				final File target = getCacheFile(cacheName);

				if(target.exists()) {
					if(!target.delete()) {
						target.deleteOnExit();
					}
				}

				parentDir = target.getParentFile();
			}
		} finally {
			releaseLock(cacheName, lock);
		}
		
		if(deleteParentStructureToo) {
			lock = acquireLock(cacheName, true);
		
			try {
				if(!memoryMode) {
					if(parentDir.exists()) {
						DRMUtilities.clearDirectory(parentDir);
					}
				}
			} finally {
				releaseLock(cacheName, lock);
			}
		}
	}
	
	/**
	 * Loads the index stored under "cache.idx". If it was last written more than one hour ago (60
	 * × 60 × 1000 = 3,600,000 ms), names whose entries are no longer cached are pruned and the
	 * index is stored again. Returns null when the index is missing or has the wrong type.
	 */
	public static CacheIndex loadIndex() {
		DRMAgentLogger.d("CacheManager", "Loading cache index");
		
		CacheItem item = loadItem("cache.idx", true, null);
		
		if(item instanceof CacheIndex) {
			CacheIndex idx = (CacheIndex)item;
			
			DRMAgentLogger.d("CacheManager", "Cache index loaded: " + idx);

			if(idx.getLastWrite() < System.currentTimeMillis() - (60l * 60l * 1000l)) {
				LockHandle lock = acquireLock("index", false);	
				
				try {
					List<String> toRemove = new ArrayList<String>();
					
					boolean diff = false;
					
					for(String cacheName : idx.cacheNames) {
						// isCached takes each entry's own read lock, which is separate from the
						// "index" lock held here.
						final boolean cached = isCached(cacheName);
						
						if(!cached) {
							toRemove.add(cacheName);
							diff = true;
						}					
					}
					
					if(diff) {
						if(idx.cacheNames.removeAll(toRemove)) {
							storeItem(idx);
						}
						
						// The in-memory copy is stamped after storeItem, so pruning is not
						// repeated for another hour on this instance.
						idx.setLastWrite(System.currentTimeMillis());
					}
				} finally {
					releaseLock("index", lock);
				}
			}
			
			return idx;
		}
		
		DRMAgentLogger.w("CacheManager", "Loaded CacheItem %s, expected CachedItemNames but it is %s", "cache.idx", item == null ? "null" : item.getType().name());
		return null;
	}
	
	/**
	 * Outside memory mode, the read lock stays held until the returned content's stream is closed.
	 */
	public static CachedMediaContent getMediaContent(String cacheName, DataSpec spec) {
		
		// closeStream is false, so on a disk hit the read lock stays held until the returned
		// content's stream is closed.
		CacheItem item = loadItem(cacheName, false, spec);
		
		return castToMediaContent(cacheName, item);
	}
	
	public static CachedMediaContent getMediaContent(String cacheName) {
		
		CacheItem item = loadItem(cacheName, false, null);
		
		return castToMediaContent(cacheName, item);
	}
	
	/**
	 * Returns null, with a warning, when the key is missing or holds another item type.
	 */
	private static CachedMediaContent castToMediaContent(String cacheName, CacheItem item) {
		if(item instanceof CachedMediaContent) {
			return (CachedMediaContent)item;
		}
		
		DRMAgentLogger.w("CacheManager", "Loaded CacheItem %s, expected CachedMediaContent but it is %s", cacheName, item == null ? "null" : item.getType().name());
		return null;
	}
	
	/**
	 * Loaded with closeStream true, so no lock or stream stays open after this returns.
	 */
	public static CachedMediaInfo getMediaInfo(String cacheName) {
		
		CacheItem item = loadItem(cacheName, true, null);
		
		if(item instanceof CachedMediaInfo) {
			return (CachedMediaInfo)item;
		}
		
		DRMAgentLogger.w("CacheManager", "Loaded CacheItem %s, expected CachedContentInfo but it is %s", cacheName, item == null ? "null" : item.getType().name());
		return null;
	}
	
	/**
	 * Same as the byte-array overload, except that the body is a ByteBuffer and totalBytes is not
	 * pre-set. Without headers it becomes nfoResponseLength only when rawData is non-null; with
	 * headers but neither Content-Range nor Content-Length, it keeps its initial value.
	 */
	public static CachedMediaContent createMediaContent(String cacheName, String url, int responseCode, String responseHeaders, int nfoResponseLength, ByteBuffer rawData) {
		final List<String[]> hdrParsed = DRMUtilities.parseHeaders(responseHeaders);
		
		final CachedMediaContent cachedItem = new CachedMediaContent();
		
		cachedItem.cacheName = cacheName;
		cachedItem.responseCode = responseCode;
		cachedItem.responseHeaders = responseHeaders;
		cachedItem.setResponseBodySize(nfoResponseLength);
		cachedItem.setBuffer(rawData);
		cachedItem.type2 = url;
		
		if(!hdrParsed.isEmpty()) {
			applyHeaders(cachedItem, hdrParsed);
		} else if(rawData != null) {
			cachedItem.totalBytes = nfoResponseLength;
		}
		
		return cachedItem;
	}
	
	public static boolean checkIntegrity(String cacheName, boolean allowFix) {
		boolean isDirty = false;
		
		// allowFix takes the write lock because the repaired info may be stored again below. The
		// nested loadItem read lock and storeItem write lock on the same key are allowed for the
		// thread that already holds the write lock.
		LockHandle lock = acquireLock(cacheName, allowFix);
		
		try {
		
			final File target = getCacheFile(cacheName);
			
			if(target.exists()) {
				CacheItem item = loadItem(cacheName, true, null);
				
				// A missing file, a load failure or a non-media-info entry all return false
				// without checking anything.
				boolean hasCachedInfo = item != null && item.getType() == CacheItemType.CACHED_MEDIA_INFO;
		
				if(!hasCachedInfo) {
					return isDirty;
				}
				
				IntegrityReport report = new IntegrityReport();
				
				ValidationOptions vo = new ValidationOptions();
				vo.stopOnUncached = false;
				vo.cleanup = allowFix;
				
				CachedMediaInfo mi = (CachedMediaInfo)item;
				
				DRMAgentLogger.d("CacheManager", "Performing integrity check for " + cacheName + " (" + (allowFix ? "cleanup will be done" : "no cleanup requested") + ")");
				
				final long started = System.currentTimeMillis();
				
				// Each track is validated even after an earlier one is found dirty, because |=
				// does not short-circuit.
				isDirty |= validateTrack(mi.getVideoTrack(), vo, report);
				
				for(CachedMediaInfo.AudioTrackInfo curValue : mi.getAudioTracks().values()) {
					isDirty |= validateTrack(curValue, vo, report);
				}
				
				for(CachedMediaInfo.SubtitleTrack curValue : mi.getSubtitleTracks().values()) {
					isDirty |= validateTrack(curValue, vo, report);
				}
				
				DRMAgentLogger.d("CacheManager", "Integrity check completed in %d ms", (System.currentTimeMillis() - started));
				DRMAgentLogger.d("CacheManager", "  Inconsistencies Found:                    %s", report.hasInconsistencies() ? "yes" : "no");
				DRMAgentLogger.d("CacheManager", "  Cached Media Info Parts Updated:          %d", report.updatedParts);
				DRMAgentLogger.d("CacheManager", "  Cached Media Info Part Targets Removed:   %d", report.targetsRemoved);
				
				// Changed completeness flags are persisted only when a fix was requested;
				// otherwise they change only in this loaded copy.
				if(isDirty && allowFix) {
					DRMAgentLogger.d("CacheManager", "Integrity check found cache issues, will persist cleaned up cache information");
					storeItem(mi);
				}
			}
		} finally {
			releaseLock(cacheName, lock);
		}
		
		return isDirty;
	}
	
	/**
	 * Validates segments in order. Once a segment marked incomplete is met, that segment is still
	 * checked, and if the check shows it is fully cached (and marks it complete) the walk goes on.
	 * Otherwise the loop stops before the next segment when vo.stopOnUncached is false. For
	 * example, with segments [complete, incomplete, X], X is checked only if the second segment
	 * turns out to be fully cached.
	 */
	private static boolean validateTrack(CachedMediaInfo.TrackInfo mti, ValidationOptions vo, IntegrityReport report) {
		boolean isDirty = false;
		boolean shouldBreak = false;

		DRMAgentLogger.d("CacheManager", "Validating cached media info track of type " + mti.getType());
		
		for(CachedMediaInfo.Segment p : mti.getSegments()) {
			if(shouldBreak && !vo.stopOnUncached) {
				DRMAgentLogger.d("CacheManager", "Upstream part not marked as cached, breaking out");
				break;
			}
			
			// As soon as we find a part that is not complete we don't check the next ones
			if(!p.complete) {
				DRMAgentLogger.d("CacheManager", "Will exit validation in the next loop, upstream part not marked as cached");
				shouldBreak = true;
			}
			
			boolean dirty = validatePart(p, report);
			
			isDirty |= dirty ? true : false;
			
			// dirty together with complete here means validatePart just promoted this segment from
			// incomplete to complete.
			if(dirty && shouldBreak && p.complete) {
				DRMAgentLogger.d("CacheManager", "Resetting shouldBreak flag to examine next item after validation proved it was actually fully cached after all");
				
				shouldBreak = false;
			}
		}
		
		report.dirty |= isDirty;
		
		DRMAgentLogger.d("CacheManager", "Validation completed: " + (report.hasInconsistencies() ? "cache inconsistencies found" : "no errors found") + " dirty: " + (report.dirty ? "yes" : "no"));
		
		return isDirty;
	}

	/**
	 * Checks every part of a segment and reconciles the segment's complete flag. Any missing or
	 * unreadable part demotes a complete segment; all parts passing promotes an incomplete one.
	 * Each change counts in updatedParts and makes the result true. A segment with no parts counts
	 * as fully cached.
	 */
	public static boolean validatePart(CachedMediaInfo.Segment p, IntegrityReport report) {
		boolean isDirty = false;
		
		DRMAgentLogger.d("CacheManager", "Validating cached media info part: " + p.name + "/" + p.index + "/" + p.complete);
		
		boolean allCached = true;
		
		for(CachedMediaInfo.Part tgt : p.parts) {
			
			DRMAgentLogger.d("CacheManager", "Validating cached media info part target: " + tgt.cacheName + "/" + tgt.target);

			try {
				// A cached part is opened and closed once to confirm it can be read; success skips
				// to the next part.
				if(isCached(tgt.cacheName)) {
					final CachedMediaContent cm = getMediaContent(tgt.cacheName);
					
					if(cm != null) {
						// Check the content can be opened, then close it again
						InputStream is = cm.getInputStream();
						
						is.close();
						
						continue;
					}
					
					// A key that isCached reports but that loads as null was deleted by loadItem
					// as corrupt, so it counts as a removed target.
					report.targetsRemoved++;
				}
				
				if(p.complete) {
					report.updatedParts++;

					p.complete = false;
					
					isDirty = true;
				}
				
				allCached = false;
			} catch(Exception ex) {
				DRMAgentLogger.e("CacheManager", "Error while validating target for: " + tgt.target, ex);
				
				allCached = false;
				
				if(p.complete) {
					report.updatedParts++;

					p.complete = false;
					
					isDirty = true;
				}
				
				continue;
			}
		}
		
		// allCached stays true only if every part passed the open-and-close check above.
		if(allCached) {
			
			if(!p.complete)	{			
				report.updatedParts++;
				
				isDirty = true;
				p.complete = true;
			}
		}
		
		report.dirty |= isDirty;
		
		return isDirty;
	}
	
	/**
	 * Returns false only when an exception occurs; a target that is not cached at all still
	 * returns true. A cached key that loads as null fails at getInputStream and so returns false.
	 */
	public static boolean validateTarget(CachedMediaInfo.Part tgt) {
		DRMAgentLogger.d("CacheManager", "Validating cached media info part target: " + tgt.cacheName + "/" + tgt.target);

		try {
			
			if(isCached(tgt.cacheName)) {
				final CachedMediaContent cm = getMediaContent(tgt.cacheName);
					
				// Check the content can be opened, then close it again
				InputStream is = cm.getInputStream();
					
				is.close();
			}
		} catch(Exception ex) {
			DRMAgentLogger.e("CacheManager", "Error while validating target for: " + tgt.target);
			
			return false;
		}
		
		return true;
	}
	
	/**
	 * Collects the results of one integrity run. dirty means at least one flag was changed, and
	 * hasInconsistencies means at least one part was updated or one target was removed.
	 */
	public static final class IntegrityReport {
		public boolean dirty = false;
		public int updatedParts = 0;
		public int targetsRemoved = 0;
		
		public boolean hasInconsistencies() {
			return updatedParts > 0 || targetsRemoved > 0;
		}
		
	}
	
	/**
	 * stopOnUncached is read by validateTrack to decide whether to stop after an incomplete
	 * segment.
	 */
	public static final class ValidationOptions {
		public boolean stopOnUncached = false;
		public boolean cleanup = false;
	}
	
	/**
	 * The counts include threads still waiting for rwLock, not only those holding it, and the
	 * entry lives exactly as long as either count is above zero.
	 */
	private static final class CacheLockEntry {
		ReentrantReadWriteLock rwLock;
		int readCount, writeCount;
	}
	
	/**
	 * read tells releaseLock which of the entry's two counts to lower.
	 */
	private static final class LockHandle {
		Lock lock;
		boolean read;
	}
		
}
