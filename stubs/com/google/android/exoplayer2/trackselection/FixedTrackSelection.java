// Stand-in for ExoPlayer 2.5's trackselection.FixedTrackSelection: a selection of exactly one track.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;

public final class FixedTrackSelection extends BaseTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        @Override
        public FixedTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            if (tracks.length != 1) {
                throw new IllegalArgumentException("A fixed selection has one track");
            }
            // The reason is fixed as manual in this stub, whereas ExoPlayer's Factory takes the
            // reason and the selection data as constructor arguments and defaults to unknown.
            return new FixedTrackSelection(group, tracks[0], C.SELECTION_REASON_MANUAL);
        }
    }

    private final int reason;

    public FixedTrackSelection(TrackGroup group, int track) {
        this(group, track, C.SELECTION_REASON_UNKNOWN);
    }

    public FixedTrackSelection(TrackGroup group, int track, int reason) {
        super(group, track);
        this.reason = reason;
    }

    @Override
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public int getSelectionReason() {
        return reason;
    }

    @Override
    public Object getSelectionData() {
        return null;
    }

    @Override
    public void updateSelectedTrack(long bufferedDurationUs) {
    }
}
