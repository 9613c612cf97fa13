/*
 * Pins a video track group to the one track whose bitrate equals a given value, and uses index 0
 * when no track has that bitrate. The Factory stores the bitrate once and passes it to every
 * selection it creates. Each selection works out its index in the constructor and keeps it for its
 * whole life, because updateSelectedTrack does nothing.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.BaseTrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelection;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * This class provides a track selection for downloaded videos. It simply chooses the video track
 * whose bitrate matches the bitrate of the downloaded video, or the first track if none matches.
 */
public class DownloadedVideoTrackSelection extends BaseTrackSelection
{
    private int selectedIndex;
    private int selectionReason;

    public DownloadedVideoTrackSelection(long bitrate, TrackGroup videoTrackGroup, int[] tracks)
    {
        super(videoTrackGroup, tracks);
        // Runs after super, so this.length and getFormat already describe the tracks. For example,
        // with track bitrates 3000000, 1500000 and 800000, a bitrate of 1500000 gives index 1, and
        // 1000000 gives index 0.
        selectedIndex = determineSelectedIndex(bitrate);
        selectionReason = C.SELECTION_REASON_MANUAL;
    }

    @Override
    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    @Override
    public int getSelectionReason()
    {
        return selectionReason;
    }

    @Override
    public Object getSelectionData()
    {
        return null;
    }

    /**
     * The selection never adapts to playback position or bandwidth, so the index set in the
     * constructor stays.
     */
    @Override
    public void updateSelectedTrack(long playbackPositionUs)
    {
        // Do nothing.
    }

    /**
     * Returns the first index whose format bitrate equals the argument exactly. If nothing
     * matches, or the selection has no tracks, it returns 0.
     */
    public int determineSelectedIndex(long bitrate)
    {
        int selectedIndex = 0;
        for (int i = 0; i < this.length; i++) {
            if (getFormat(i).bitrate == bitrate){
                SdkLog.getLogger().log(Level.INFO, "Found matching bitrate at index: " + i);
                return i;
            }
        }

        SdkLog.getLogger().log(Level.INFO, "Matching not found, returning 0 index");
        return selectedIndex;
    }

    public static final class Factory implements TrackSelection.Factory
    {
        /**
         * Every selection this factory creates, for any group, is matched against this one value.
         */
        private final long bitrate;

        public Factory(long bitrate) {
            this.bitrate = bitrate;
        }

        @Override
        public TrackSelection createTrackSelection(TrackGroup group, int... tracks) {
            return new DownloadedVideoTrackSelection(bitrate, group, tracks );
        }
    }
}
