// Stand-in for ExoPlayer 2.5's upstream.DefaultBandwidthMeter: estimates bandwidth from the transfers it is told of.
package com.google.android.exoplayer2.upstream;

import android.os.SystemClock;

/**
 * Keeps the bits and milliseconds of finished transfers (only while one or more is open) and
 * reports their ratio. With nothing measured yet there is no estimate.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private int openTransfers;
    private long startMs;
    private long pendingBytes;
    private long totalBits;
    private long totalMs;

    @Override
    public synchronized long getBitrateEstimate() {
        return totalMs == 0 ? NO_ESTIMATE : totalBits * 1000 / totalMs;
    }

    @Override
    public synchronized void onTransferStart(Object source, DataSpec dataSpec) {
        if (openTransfers++ == 0) {
            startMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytes) {
        pendingBytes += bytes;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        if (openTransfers == 0) {
            return;
        }
        long nowMs = SystemClock.elapsedRealtime();
        long elapsedMs = nowMs - startMs;
        if (elapsedMs > 0) {
            totalBits += pendingBytes * 8;
            totalMs += elapsedMs;
            pendingBytes = 0;
        }
        startMs = nowMs;
        openTransfers--;
    }
}
