/*
 * Cache item for one stored media response, holding a status code, a type string, a total size, a
 * from/to range, optional headers and the body bytes. On read, readBody parses the metadata. If
 * the DataSpec gives a positive-length range, it reopens the cache file and serves only that
 * slice; otherwise it wraps the remaining stream. In both cases the stream stays open until
 * readData or getInputStream consumes it. Writing works in two ways: writeBody, reached through
 * save, emits the metadata, the size and a body taken from a byte array or a ByteBuffer, while
 * write streams the body straight from an InputStream after writing the header itself.
 */
package com.obmelia.drmagent.v2.internal.cache;

import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.util.Preconditions;
import com.obmelia.drmagent.v2.internal.util.StreamBufferUtils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Arrays;

public final class CachedMediaContent extends CacheItem {
  /**
   * A stored value of -1 means the size is unknown, and readBody replaces it with the bytes
   * available; write stores its estimate here, and that estimate can be -1.
   */
  private int responseBodySize;

  public int responseCode;
  public long from;
  public long to;
  public long totalBytes;

  public String type;
  public String responseHeaders;

  /**
   * Once readData succeeds, data holds the body and stream is set back to null.
   */
  private byte[] data;
  /**
   * writeBody uses buffer only when data is null.
   */
  private ByteBuffer buffer;
  private InputStream stream;
  /**
   * Counts the bytes still allowed from the ranged stream, and is shared by its read methods.
   */
  private int remaining;

  public CachedMediaContent() {
    this(9);
  }

  protected CachedMediaContent(int version) {
    super(CacheItemType.CACHED_MEDIA_CONTENT, version);
    allowOverwrite = false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof CachedMediaContent)) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }

    final CachedMediaContent that = (CachedMediaContent) o;
    if (from != that.from) {
      return false;
    }
    if (responseCode != that.responseCode) {
      return false;
    }
    if (to != that.to) {
      return false;
    }
    if (totalBytes != that.totalBytes) {
      return false;
    }
    // The body is compared by content; two null arrays count as equal.
    if (!Arrays.equals(data, that.data)) {
      return false;
    }
    if (responseHeaders != null ? !responseHeaders.equals(that.responseHeaders) : that.responseHeaders != null) {
      return false;
    }
    if (type != null ? !type.equals(that.type) : that.type != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    result = 31 * result + (type != null ? type.hashCode() : 0);
    result = 31 * result + responseCode;
    result = 31 * result + (int) (from ^ (from >>> 32));
    result = 31 * result + (int) (to ^ (to >>> 32));
    result = 31 * result + (int) (totalBytes ^ (totalBytes >>> 32));
    result = 31 * result + (responseHeaders != null ? responseHeaders.hashCode() : 0);
    result = 31 * result + (data != null ? Arrays.hashCode(data) : 0);
    return result;
  }

  @Override
  public String toString() {
    return "CachedMediaContent{" +
        "mFrom=" + from +
        ", mType='" + type + '\'' +
        ", mResponseCode=" + responseCode +
        ", mTo=" + to +
        ", mTotalBytes=" + totalBytes +
        ", mResponseHeaders='" + responseHeaders + '\'' +
        ", mResponseBodySize=" + responseBodySize +
        "} " + super.toString();
  }

  /**
   * A name without "-" is opened directly under the cache directory. Otherwise the first seven
   * characters of the first part become nested directories, e.g. "abcdefgh-seg" opens
   * <dir>/a/b/c/d/e/f/g/seg. Parts after the second are ignored, and a first part shorter than
   * seven characters makes charAt throw.
   */
  private static RandomAccessFile openFile(String cacheName) throws Exception {
    final String[] pieces = cacheName.split("-");

    RandomAccessFile raf;

    if (pieces.length == 1) {
      raf = new RandomAccessFile(CacheManager.cacheDirectory + "/" + pieces[0], "r");
    } else {
      final String host = pieces[0];
      final String name = pieces[1];

      // the first seven characters of the first part form the directory levels
      String filePath = CacheManager.cacheDirectory;
      filePath += (!filePath.endsWith("/")) ? "/" : "";
      for (int i = 0; i <= 6; ++i) {
        filePath += host.charAt(i) + "/";
      }
      filePath += name;

      raf = new RandomAccessFile(filePath, "r");
    }

    return raf;
  }

  @Override
  protected void readBody(final DataInputStream input, final DataSpec dataSpec) throws IOException {
    // Before version 5 the header did not carry the name, so it is read from the body along with
    // two discarded strings.
    final int itemVersion = getVersion();

    if (itemVersion < 5) {
      cacheName = input.readUTF();
      input.readUTF(); // unused
      input.readUTF(); // unused
    }

    responseCode = input.readInt();
    type = input.readUTF();
    totalBytes = input.readLong();
    from = input.readLong();
    to = input.readLong();

    // Version 2 and later store a presence flag before the headers, version 1 always stores them,
    // and older versions store none.
    if (itemVersion >= 2) {
      final boolean headersExists = input.readBoolean();

      if (headersExists) {
        responseHeaders = input.readUTF();
      }
    } else if (itemVersion == 1) {
      responseHeaders = input.readUTF();
    }

    responseBodySize = input.readInt();
    DRMAgentLogger.v(LOG_TAG, "Cached data: " + responseBodySize);

    // A size of 0, or a negative size other than -1, means there is no body. stream then stays
    // null, so CacheItem.read closes the input. A size of -1 takes whatever is still available.
    if (responseBodySize <= 0 && responseBodySize != -1) {
      DRMAgentLogger.v(LOG_TAG, "Got no response body, size is %d.", responseBodySize);
      return;
    } else if (responseBodySize == -1) {
      responseBodySize = input.available();
    }
    // The rest of the stream must be exactly the body; any other available() count is treated as a
    // corrupt entry.
    if (input.available() != responseBodySize) {
      throw new DRMAgentException("Mismatch in data: "
          + input.available() + " != " + responseBodySize, DRMError.CACHE_CONSISTENCY_ERROR);
    }

    // A range read happens only when the DataSpec has a non-negative position and a positive
    // length; otherwise the whole body is served.
    final boolean useRangeFileRead = (dataSpec != null && dataSpec.position >= 0 && dataSpec.length > 0);

    if (useRangeFileRead) {
      // serve the requested range directly from the cache file
      try {
        final RandomAccessFile raf = openFile(cacheName);
        // The tracked position is the number of bytes already parsed (header, metadata and size
        // field). Adding the requested offset gives the file offset, e.g. 120 + 1000 gives a seek
        // to 1120. The cast relies on CacheItem.read always supplying a TrackingDataInputStream.
        final long absoluteStart = ((TrackingDataInputStream) input).getPosition() + dataSpec.position;
        raf.seek(absoluteStart);
        // The requested length is truncated to int, and it caps the total bytes this stream will
        // return.
        remaining = (int) dataSpec.length;

        // The wrapper extends BufferedInputStream over input only so that close reaches input;
        // every read bypasses that buffer and comes from the file instead.
        stream = new BufferedInputStream(input) {
          @Override
          public int read() throws IOException {
            if (remaining <= 0) {
              return -1;
            }
            final int value = raf.read();
            if (value >= 0) {
              remaining--;
            }
            return value;
          }

          @Override
          public int read(byte[] b) throws IOException {
            return read(b, 0, b.length);
          }

          @Override
          public int read(byte[] b, int offset, int length) throws IOException {
            // Once remaining reaches 0, the read reports -1, which signals end of stream at the
            // end of the range.
            int effectiveLength = Math.min(remaining, length);
            int ret = -1;

            if (effectiveLength > 0) {
              ret = raf.read(b, offset, effectiveLength);
              if (ret > 0) {
                remaining -= ret;
              }
            }

            return ret;
          }

          @Override
          public void close() throws IOException {
            // The file is closed first, and input is still closed through finally even if closing
            // the file throws.
            try {
              raf.close();
            } finally {
              input.close();
            }
          }
        };
      } catch (Exception e) {
        // Failures while opening or seeking the file are reported as IO_ERROR rather than as a
        // consistency error.
        throw new DRMAgentException("Error while loading cached data: " + e.getMessage(),
            DRMError.IO_ERROR, e);
      }
    } else {
      // Without a range, the body is read straight from the current stream position.
      stream = new BufferedInputStream(input);
    }
  }

  @Override
  protected boolean shouldCloseStream() {
    // The input stays open whenever readBody created a stream, because that stream still wraps the
    // input.
    return stream == null;
  }

  @Override
  protected void writeBody(DataOutputStream output) throws IOException {
    writeMetadata(output);

    // The size is written as stored. A data array takes precedence over buffer, and if neither is
    // set nothing follows the size field.
    output.writeInt(responseBodySize);

    if (data != null) {
      output.write(data);
    } else if (buffer != null) {
      try {
        StreamBufferUtils.copyFromBuffer(buffer, responseBodySize, output);
      } catch (InterruptedException e) {
        // writeBody declares only IOException, so an interruption during the copy is rethrown in
        // that form.
        throw new IOException("Interrupted while storing data");
      }
    }
  }

  /**
   * The field order must match the order readBody uses from responseCode onward, and type must be
   * non-null because writeUTF rejects null.
   */
  private void writeMetadata(DataOutputStream output) throws IOException {
    output.writeInt(responseCode);
    output.writeUTF(type);
    output.writeLong(totalBytes);
    output.writeLong(from);
    output.writeLong(to);

    final boolean headersExists = responseHeaders != null;

    output.writeBoolean(headersExists);

    if (headersExists) {
      output.writeUTF(responseHeaders);
    }
  }

  /**
   * Reads the body from the stream at most once and keeps the array, so later calls return the
   * same array without touching any stream. It requires readBody to have left a stream open.
   */
  public final byte[] readData() throws InterruptedException {
    if (data == null) {
      final byte[] buffer = new byte[responseBodySize];
      Preconditions.checkArgument(stream != null);

      try {
        try {
          DRMAgentLogger.v("StreamBufferUtils", "Starting reading of %d byte(s)", responseBodySize);
          if (buffer.length < responseBodySize) {
            throw new DRMAgentException("Specified buffer with size %d" + buffer.length
                + " is too small to fit " + responseBodySize + " byte(s)", DRMError.INVALID_PARAMETER);
          }

          final long startTime = System.currentTimeMillis();
          // Keeps reading until the body size is reached or the stream ends, checking for
          // interruption between reads; e.g. a 10000-byte body may arrive in reads of 4096, 4096
          // and 1808 bytes.
          int read = stream.read(buffer, 0, buffer.length);
          int total = read;
          while (read != -1 && total != responseBodySize) {
            if (Thread.currentThread().isInterrupted()) {
              DRMAgentLogger.v("StreamBufferUtils", "Have been interrupted, will bail");
              throw new InterruptedException("Interrupted after " + total + " byte(s)");
            }
            read = stream.read(buffer, total, buffer.length - total);
            if (read != -1) {
              total += read;
            }
          }

          // A stream that ends early leaves total short, and the catch below turns that into cache
          // invalidation.
          if (total != responseBodySize) {
            DRMAgentLogger.e("StreamBufferUtils", "Mismatch in read data");
            throw new DRMAgentException("Mismatch in read data: " + total + " != " + responseBodySize,
                DRMError.IO_ERROR);
          }
          DRMAgentLogger.v("StreamBufferUtils", "Reading completed: %d byte(s) in %d millisecond(s)", total,
              System.currentTimeMillis() - startTime);

          if (total != responseBodySize) {
            throw new DRMAgentException(
                "Mismatch in expected vs actual data size for CachedMediaSegment, invalidating entry",
                DRMError.IO_ERROR);
          }
          data = buffer;
        } finally {
          // The stream is closed and cleared on success and on failure alike, so the catch block's
          // own close runs only if this close throws before stream is cleared.
          stream.close();
          stream = null;
        }
      } catch (final InterruptedException e) {
        throw e;
      } catch (final Exception e) {
        if (stream != null) {
          try {
            stream.close();
            stream = null;
          } catch (InterruptedIOException e1) {
            // The interrupt flag is restored and INTERRUPTED is thrown, which skips
            // invalidateEntry below.
            Thread.currentThread().interrupt();
            DRMAgentLogger.e(LOG_TAG,
                "Interrupted IO exception occurred while closing input stream: " + e1.getMessage(), e1);
            throw new DRMAgentException("Interrupted IO exception occurred while closing input stream: "
                + e1.getMessage(), DRMError.INTERRUPTED);
          } catch (IOException e1) {
            DRMAgentLogger.e(LOG_TAG, "Error while closing input stream: " + e1.getMessage(), e1);
          }
        }
        CacheManager.invalidateEntry(cacheName);
        throw new DRMAgentException("Error occurred while loading cached data: " + e.getMessage(),
            DRMError.IO_ERROR, e);
      }
    }

    return data;
  }

  public final void setData(byte[] data) {
    this.data = data;
  }

  public final void setBuffer(ByteBuffer buffer) {
    this.buffer = buffer;
  }

  public final int getResponseBodySize() {
    return responseBodySize;
  }

  /**
   * Hands out the open body stream, or null when there was no body; it fails once readData has
   * already filled data.
   */
  public final InputStream getInputStream() {
    if (data != null) {
      throw new DRMAgentException("Input stream has already been retrieved", DRMError.INVALID_STATE);
    }
    return stream;
  }

  public final void setResponseBodySize(final int size) {
    this.responseBodySize = size;
  }

  private final static String LOG_TAG = "CachedMediaContent";

  /**
   * Writes the header, the metadata and the estimated size, then copies the whole source stream as
   * the body. An estimate of -1 accepts any length, and readBody later resolves it from the bytes
   * available. A mismatch is reported only after the data is written, e.g. estimate 5000 and 4800
   * copied throws.
   */
  public final void write(final DataOutputStream output, final InputStream stream, final int estimatedTotalSize)
      throws IOException, InterruptedException {
    writeHeader(output);
    writeMetadata(output);

    output.size();

    output.writeInt(estimatedTotalSize);

    final long copied = StreamBufferUtils.copyStream(new BufferedInputStream(stream), output, 0, 51200);

    if (copied != estimatedTotalSize && estimatedTotalSize != -1) {
      throw new IOException("Written data length does not match expected length (" + copied + " != " + estimatedTotalSize + ")");
    }
  }
}
