// Stand-in for ExoPlayer 2.5's upstream.BandwidthMeter: an estimate of the available bandwidth.
package com.google.android.exoplayer2.upstream;

public interface BandwidthMeter {

    long NO_ESTIMATE = -1;

    /**
     * Returns the estimated bandwidth in bits per second, or NO_ESTIMATE.
     */
    long getBitrateEstimate();
}
