package com.obmelia.drmagent.v2.internal.download;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * Caps reads at roughly bitrateLimit bits per one-second window. The check runs before each read,
 * so a window can overshoot. At 8000 bps with 1000-byte reads, two reads pass (8000 is not > 8000)
 * and the third waits.
 */
public final class ThrottledInputStream extends FilterInputStream {

    // Counts how many bits are read in the
    // current window
    private int bitsInWindow = 0;

    // Bitrate limit used for calculations
    private long bitrateLimit = 0;

    // Timestamp marking the start of the current window
    private long windowStartMillis = System.currentTimeMillis();

    public ThrottledInputStream(InputStream in, long bitrateLimitBps) {
        super(in);

        bitrateLimit = bitrateLimitBps;
    }

    @Override
    public final int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {

        // Unlimited ?
        if (bitrateLimit == Long.MAX_VALUE) {

            // Simply read and return
            return super.read(buffer, byteOffset, byteCount);
        }

        try {
            // Check if we have used more than our alloted quota
            // in the current window (1 sec = 1000 milliseconds)
            if (bitsInWindow > bitrateLimit) {

                // How much time has passed ?
                long tNow = System.currentTimeMillis();

                // Still inside the current 1 sec window? Wait until it ends
                if ((windowStartMillis + 1000) >= tNow) {
                    // Sleeps only for what is left of the current window.
                    Thread.sleep((windowStartMillis + 1000) - tNow);
                }

                // Reset window start to current time
                windowStartMillis = System.currentTimeMillis();
                // Clear bitCount
                bitsInWindow = 0;
            }

            int n = super.read(buffer, byteOffset, byteCount);

            // Got byte(s)?
            if (n >= 0) {
                // Bytes-read to bits-read (*8) and add to bitCount
                bitsInWindow += (n * 8);
            }

            return n;
        }
        catch (InterruptedException e) {
            // Thread.sleep clears the interrupt flag, so the interruption is passed on as
            // InterruptedIOException.
            throw new InterruptedIOException();
        }

    }
}
