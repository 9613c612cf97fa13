// Stand-in for ExoPlayer 2.5's trackselection.BaseTrackSelection: a TrackSelection over given tracks of a group,
// ordered by decreasing bitrate.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Unlike ExoPlayer's class, this stub has no blacklist or indexOf, and equals is object identity
 * rather than a match of group and tracks.
 */
public abstract class BaseTrackSelection implements TrackSelection {

    protected final TrackGroup group;
    protected final int length;
    protected final int[] tracks;
    private final Format[] formats;

    public BaseTrackSelection(TrackGroup group, int... tracks) {
        if (tracks.length == 0) {
            throw new IllegalStateException();
        }
        this.group = group;
        this.length = tracks.length;
        Integer[] order = new Integer[tracks.length];
        for (int i = 0; i < order.length; i++) {
            order[i] = tracks[i];
        }
        Arrays.sort(order, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(BaseTrackSelection.this.group.getFormat(b).bitrate,
                        BaseTrackSelection.this.group.getFormat(a).bitrate);
            }
        });
        this.tracks = new int[length];
        this.formats = new Format[length];
        for (int i = 0; i < length; i++) {
            this.tracks[i] = order[i];
            this.formats[i] = group.getFormat(order[i]);
        }
    }

    @Override
    public final TrackGroup getTrackGroup() {
        return group;
    }

    @Override
    public final int length() {
        return length;
    }

    @Override
    public final Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }
}
