/*
 * An InputStream wrapper that tracks how many bytes have passed through it, counting only bytes
 * actually returned or skipped. mark records the current count and reset restores it, so the
 * position stays in step with the wrapped stream's own mark and reset.
 */
package com.obmelia.drmagent.v2.internal.cache;

import java.io.IOException;
import java.io.InputStream;

public final class CountingInputStream extends InputStream {

  private InputStream stream;
  private long position;
  private long markPosition = -1;

  public CountingInputStream(final InputStream stream) {
    this.stream = stream;
    this.position = 0;
    this.markPosition = this.position;
  }

  @Override
  public int available() throws IOException {
    return stream.available();
  }

  @Override
  public boolean markSupported() {
    return stream.markSupported();
  }

  @Override
  public int read() throws IOException {
    final int ret = stream.read();
    // A single-byte read adds one only for real data; the -1 end-of-stream result adds nothing.
    if (ret >= 0) {
      ++position;
    }
    return ret;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    final int ret = stream.read(buffer);
    // Only positive results count, so 0 and -1 leave the position unchanged.
    if (ret > 0) {
      position += ret;
    }
    return ret;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    final int ret = stream.read(buffer, offset, length);
    if (ret > 0) {
      position += ret;
    }
    return ret;
  }

  @Override
  public long skip(long n) throws IOException {
    // Adds the number of bytes actually skipped, which may be fewer than requested.
    final long ret = stream.skip(n);
    if (ret > 0) {
      position += ret;
    }
    return ret;
  }

  @Override
  public void mark(int limit) {
    stream.mark(limit);
    // The wrapped stream is marked first, so both record the same point.
    markPosition = position;
  }

  @Override
  public void reset() throws IOException {
    // If the wrapped reset throws, the position is left unchanged.
    stream.reset();
    // Without a prior mark, position returns to its starting value.
    position = markPosition;
  }

  @Override
  public void close() throws IOException {
    stream.close();
  }

  public final long getPosition() {
    return position;
  }

}
