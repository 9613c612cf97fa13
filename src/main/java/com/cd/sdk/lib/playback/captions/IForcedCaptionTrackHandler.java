package com.cd.sdk.lib.playback.captions;

import com.cd.sdk.lib.models.playback.TrackFormat;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;

import java.util.List;

/**
 * Chooses forced caption tracks (those the content marks as default) for the player and offers
 * the others to the viewer.
 */
public interface IForcedCaptionTrackHandler extends ITrackSwitcher.Listener {
    void initialize(InitArgs args);

    /**
     * @return the languages of the caption tracks the viewer may choose; their positions are the
     * indices that setCaptionTrack takes
     */
    List<String> getNonForcedCaptionTracks();

    void setCaptionTrack(Integer trackSelected);

    class InitArgs {
        public final List<TrackFormat> CaptionTracks;
        public final List<TrackFormat> AudioTracks;
        public final ITrackSwitcher TrackSwitcher;
        public final PlaybackEventListener EventListener;

        public InitArgs(List<TrackFormat> captionTracks, List<TrackFormat> audioTracks, ITrackSwitcher trackSwitcher,
                        PlaybackEventListener eventListener) {
            CaptionTracks = captionTracks;
            AudioTracks = audioTracks;
            TrackSwitcher = trackSwitcher;
            EventListener = eventListener;
        }
    }
}
