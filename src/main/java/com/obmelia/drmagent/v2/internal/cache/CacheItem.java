/*
 * Base for items serialized into the cache, each stored as a common header followed by a
 * subclass-specific body. The header holds the type ordinal, version, created, last-read and
 * last-write times, name and overwrite flag. save writes the header and then calls writeBody. The
 * static read parses type and version, builds the matching subclass, fills the remaining header
 * fields for version 5 and later, and then passes the rest of the stream to readBody. Through
 * shouldCloseStream a subclass decides whether read closes the stream afterwards, which lets a
 * body keep reading from it later.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CacheItem {
  /**
   * Type and version decide which subclass read builds and which body layout that subclass
   * expects.
   */
  private CacheItemType type;
  private int version;

  private long created;
  private long lastRead;
  private long lastWrite;

  /**
   * equals and hashCode dereference this name directly, so it must be set before either is called.
   */
  public String cacheName;
  public boolean allowOverwrite;

  protected CacheItem(CacheItemType type, int version) {
    this.type = type;
    this.version = version;
  }

  public final CacheItemType getType() {
    return type;
  }

  public final int getVersion() {
    return version;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CacheItem)) {
      return false;
    }

    final CacheItem that = (CacheItem) o;
    if (allowOverwrite != that.allowOverwrite) {
      return false;
    }
    if (created != that.created) {
      return false;
    }
    if (lastRead != that.lastRead) {
      return false;
    }
    if (lastWrite != that.lastWrite) {
      return false;
    }
    if (version != that.version) {
      return false;
    }
    if (type != that.type) {
      return false;
    }
    if (!cacheName.equals(that.cacheName)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = cacheName.hashCode();
    result = 31 * result + type.hashCode();
    result = 31 * result + version;
    result = 31 * result + (int) (created ^ (created >>> 32));
    result = 31 * result + (int) (lastRead ^ (lastRead >>> 32));
    result = 31 * result + (int) (lastWrite ^ (lastWrite >>> 32));
    result = 31 * result + (allowOverwrite ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CacheItem{" +
        "mCacheName='" + cacheName + '\'' +
        ", mCacheItemType=" + type +
        ", mVersion=" + version +
        ", mCreated=" + created +
        ", mLastRead=" + lastRead +
        ", mLastWrite=" + lastWrite +
        ", mAllowOverwrite=" + allowOverwrite +
        "} " + super.toString();
  }

  protected abstract void readBody(DataInputStream input, DataSpec dataSpec) throws IOException;
  protected abstract void writeBody(DataOutputStream output) throws IOException;

  /**
   * The header must come before the body, because read consumes every header field before it calls
   * readBody.
   */
  protected final void save(DataOutputStream output) throws IOException {
    writeHeader(output);
    writeBody(output);
  }

  protected final void writeHeader(DataOutputStream output) throws IOException {
    // items are always written in the current format version
    version = 9;

    // The ordinal is what CacheItemType.fromIndex maps back on read, so the order of the enum
    // constants is part of the stored format.
    output.writeInt(type.ordinal());
    output.writeInt(version);

    output.writeLong(created);
    output.writeLong(lastRead);
    output.writeLong(lastWrite);
    // writeUTF throws UTFDataFormatException if the encoded name exceeds 65535 bytes.
    output.writeUTF(cacheName);
    output.writeBoolean(allowOverwrite);
  }

  public final static CacheItem read(InputStream _input, DataSpec dataSpec) {
    DataInputStream input = null;
    try {
      // Clamps the buffer between 4096 and 65536 bytes; e.g. 200 available bytes give 4096, and
      // 100000 give 65536.
      final int bufferSize = Math.min(65536, Math.max(_input.available(), 4096));
      // The counting layer sits above the buffer, so its position equals the bytes parsed so far;
      // CachedMediaContent uses that position to find where its body begins in the file.
      input = new TrackingDataInputStream(new CountingInputStream(new BufferedInputStream(_input, bufferSize)));

      final int itemTypeOrdinal = input.readInt();
      // An out-of-range ordinal makes fromIndex throw IllegalArgumentException, which the generic
      // catch below reports as CACHE_CONSISTENCY_ERROR.
      final CacheItemType itemType = CacheItemType.fromIndex(itemTypeOrdinal);
      final int itemVersion = input.readInt();

      final CacheItem item;
      switch (itemType) {
        case CACHE_INDEX: {
          item = new CacheIndex(itemVersion);
          break;
        }
        case CACHED_MEDIA_INFO: {
          item = new CachedMediaInfo(itemVersion);
          break;
        }
        case CACHED_MEDIA_CONTENT: {
          item = new CachedMediaContent(itemVersion);
          break;
        }
        default: {
          throw new DRMAgentException("Unhandled cache item type: " + itemTypeOrdinal, DRMError.IO_ERROR);
        }
      }

      // from version 5 on the common header fields are stored in the item itself
      if (item.version >= 5) {
        item.created = input.readLong();
        item.lastRead = input.readLong();
        item.lastWrite = input.readLong();
        item.cacheName = input.readUTF();
        item.allowOverwrite = input.readBoolean();
      }

      try {
        item.readBody(input, dataSpec);
      } finally {
        // This runs after readBody even when readBody fails, so a subclass that created no stream
        // still has its input closed.
        if (item.shouldCloseStream()) {
          input.close();
        }
      }

      return item;
    } catch (DRMAgentException e) {
      throw e;
    } catch (Exception e) {
      DRMAgentLogger.e("CacheItem", "Error while loading cache item: " + e.getMessage(), e);
      throw new DRMAgentException("Error while loading cache item: " + e.getMessage(),
          DRMError.CACHE_CONSISTENCY_ERROR, e);
    }
  }

  public final void setLastRead(long lastRead) {
    this.lastRead = lastRead;
  }

  public final void setLastWrite(long lastWrite) {
    this.lastWrite = lastWrite;
  }

  public final void setCreated(long created) {
    this.created = created;
  }

  public final long getLastWrite() {
    return lastWrite;
  }

  public final long getLastRead() {
    return lastRead;
  }

  protected int getBufferSize() {
    return 81920;
  }

  public boolean isEvictionExempt() {
    return false;
  }

  /**
   * With the default of true, read closes the input as soon as the body has been parsed.
   */
  protected boolean shouldCloseStream() {
    return true;
  }

  public boolean isReadOnly() {
    return false;
  }
}
