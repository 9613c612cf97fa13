/*
 * DataInputStream that keeps a typed reference to its CountingInputStream so callers can read how
 * many bytes have been parsed so far.
 */
package com.obmelia.drmagent.v2.internal.cache;

import java.io.DataInputStream;

public final class TrackingDataInputStream extends DataInputStream {

  private CountingInputStream countingStream;

  public TrackingDataInputStream(CountingInputStream in) {
    super(in);
    countingStream = in;
  }

  public final long getPosition() {
    return countingStream.getPosition();
  }

}
