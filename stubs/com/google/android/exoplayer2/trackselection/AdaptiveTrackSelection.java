// Stand-in for ExoPlayer 2.5's trackselection.AdaptiveTrackSelection: picks the highest bitrate that fits three
// quarters of the measured bandwidth (800 kbit/s before anything is measured).
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveTrackSelection extends BaseTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        private final BandwidthMeter bandwidthMeter;

        public Factory(BandwidthMeter bandwidthMeter) {
            this.bandwidthMeter = bandwidthMeter;
        }

        @Override
        public AdaptiveTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new AdaptiveTrackSelection(group, tracks, bandwidthMeter);
        }
    }

    public static final long DEFAULT_MAX_INITIAL_BITRATE = 800000;
    public static final float DEFAULT_BANDWIDTH_FRACTION = 0.75f;

    private final BandwidthMeter bandwidthMeter;
    private int selectedIndex;
    private int reason;

    public AdaptiveTrackSelection(TrackGroup group, int[] tracks, BandwidthMeter bandwidthMeter) {
        super(group, tracks);
        this.bandwidthMeter = bandwidthMeter;
        this.selectedIndex = idealIndex();
        this.reason = C.SELECTION_REASON_INITIAL;
    }

    private int idealIndex() {
        long estimate = bandwidthMeter.getBitrateEstimate();
        long effective = estimate == BandwidthMeter.NO_ESTIMATE ? DEFAULT_MAX_INITIAL_BITRATE
                : (long) (estimate * DEFAULT_BANDWIDTH_FRACTION);
        for (int i = 0; i < length; i++) {
            if (getFormat(i).bitrate <= effective) {
                return i;
            }
        }
        return length - 1;
    }

    /**
     * bufferedDurationUs is ignored and a new ideal index is taken at once in this stub, unlike
     * ExoPlayer, which holds off raising quality while the buffer is short and lowering it while
     * the buffer is long.
     */
    @Override
    public void updateSelectedTrack(long bufferedDurationUs) {
        int ideal = idealIndex();
        if (ideal != selectedIndex) {
            selectedIndex = ideal;
            reason = C.SELECTION_REASON_ADAPTIVE;
        }
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason() {
        return reason;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }
}
