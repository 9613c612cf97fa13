/*
 * Chooses which video, audio and text tracks the player's mapping track selector plays.
 * updateTrackSelection reads the selector's current track mapping, keeps the video tracks in one
 * group whose bitrates match the requested quality levels, and lists the audio and text tracks
 * whose support value is accepted. overrideSelection then turns that stored state into a selection
 * override for one renderer. Errors caught in either method go to the event listener's
 * onPlayerError instead of being thrown.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.util.Pair;

import com.obmelia.android.exoplayer.ExoPlaybackException;
import com.obmelia.android.exoplayer.ExoPlayer;
import com.obmelia.android.exoplayer.Format;
import com.obmelia.android.exoplayer.source.TrackGroup;
import com.obmelia.android.exoplayer.source.TrackGroupArray;
import com.obmelia.android.exoplayer.trackselection.FixedTrackSelection;
import com.obmelia.android.exoplayer.trackselection.MappingTrackSelector;
import com.obmelia.android.exoplayer.trackselection.TrackSelection;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;

import java.util.ArrayList;
import java.util.List;

public final class TrackSelectionHelper {

    /**
     * Shared by every instance; used for audio and text overrides and whenever exactly one video
     * track was picked.
     */
    private static final TrackSelection.Factory fixedFactory = new FixedTrackSelection.Factory();

    private MappingTrackSelector trackSelector;
    private TrackSelection.Factory adaptiveFactory;
    private ExoPlayer.EventListener eventListener;

    /**
     * First is the track group index, second the chosen track indices inside that group; null when
     * no video track matched.
     */
    private Pair<Integer, List<Integer>> videoTrackSelection;
    /**
     * Audio and text lists hold (group index, track index) pairs; overrideSelection's trackIndex
     * is a position in these lists, not a track index within a group.
     */
    private List<Pair<Integer, Integer>> audioTracks;
    private List<Pair<Integer, Integer>> textTracks;

    public TrackSelectionHelper(MappingTrackSelector trackSelector, TrackSelection.Factory adaptiveFactory, ExoPlayer.EventListener eventListener) {
        this.trackSelector = trackSelector;
        this.adaptiveFactory = adaptiveFactory;
        this.eventListener = eventListener;
    }

    /**
     * Exact bitrate match, except that a level of 0 also matches a track whose bitrate is -1.
     * Example: levels [500000, 0] accept tracks at 500000 and -1 but not 800000.
     */
    private static boolean containsBitrate(int bitrate, List<DRMContent.VideoQualityLevel> qualityLevels) {
        for (DRMContent.VideoQualityLevel level : qualityLevels) {
            // A quality level bitrate of 0 matches tracks with unknown (-1) bitrate
            if (level.mBitRate == bitrate || (level.mBitRate == 0 && bitrate == -1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks every group and track of the given type in order and keeps those with support value 3
     * or 2, so list positions follow group, then track order.
     */
    private static List<Pair<Integer, Integer>> collectSupportedTracks(int trackType, MappingTrackSelector.MappedTrackInfo trackInfo) throws ExoPlaybackException {
        TrackGroupArray audioTrackGroups = trackInfo.getTrackGroups(trackType);
        List<Pair<Integer, Integer>> trackSelection = new ArrayList<>();
        for (int groupIndex = 0; groupIndex < audioTrackGroups.length; groupIndex++) {
            TrackGroup trackGroup = audioTrackGroups.get(groupIndex);
            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                Format track = trackGroup.getFormat(trackIndex);
                switch (trackInfo.getTrackFormatSupport(trackType, groupIndex, trackIndex)) {
                    case 3:
                        DRMAgentLogger.d("TrackSelectionHelper", "%s track with id %s and language %s is supported, adding", (trackType == 1 ? "Audio" : "Text"), track.id, track.language);
                        trackSelection.add(new Pair<>(groupIndex, trackIndex));
                        break;
                    case 2:
                        DRMAgentLogger.w("TrackSelectionHelper", "%s track with id %s and language %s exceeds device capabilities, adding anyway", (trackType == 1 ? "Audio" : "Text"), track.id, track.language);
                        trackSelection.add(new Pair<>(groupIndex, trackIndex));
                        break;
                    default:
                        DRMAgentLogger.w("TrackSelectionHelper", "%s track with id %s, container mime type %s, sample mime type %s and language %s is not supported, dropping", (trackType == 1 ? "Audio" : "Text"), track.id, track.containerMimeType, track.sampleMimeType, track.language);
                        break;
                }
            }
        }
        return trackSelection;
    }

    /**
     * Refreshes the state overrideSelection reads, replacing all three stored selections.
     */
    public final void updateTrackSelection(List<DRMContent.VideoQualityLevel> qualities) {
        MappingTrackSelector.MappedTrackInfo trackInfo = (MappingTrackSelector.MappedTrackInfo) trackSelector.getCurrentSelections().info;

        Pair<Integer, List<Integer>> videoSelection = null;
        TrackGroupArray videoTrackGroups = trackInfo.getTrackGroups(0);
        List<Integer> selectedVideoTracks = new ArrayList<>();

        // A lone group with the single-quality marker as the only level takes track 0 of group 0
        // directly, without checking bitrate or support; the marker is compared by reference.
        if (videoTrackGroups.length == 1 && qualities.size() == 1 && qualities.get(0) == DRMContent.SINGLE_VIDEO_QUALITY_LEVEL) {
            selectedVideoTracks.add(0);
            videoSelection = new Pair<>(0, selectedVideoTracks);
        } else {
            // Otherwise groups are scanned in order and the first one holding any matching,
            // accepted track wins. The list is still empty whenever the scan moves on, so all its
            // indices belong to the chosen group. Example: no match in group 0, and matches at
            // tracks 0 and 2 of group 1, give (1, [0, 2]).
            for (int groupIndex = 0; groupIndex < videoTrackGroups.length; groupIndex++) {
                TrackGroup trackGroup = videoTrackGroups.get(groupIndex);
                for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                    Format track = trackGroup.getFormat(trackIndex);
                    if (containsBitrate(track.bitrate, qualities)) {
                        switch (trackInfo.getTrackFormatSupport(0, groupIndex, trackIndex)) {
                            case 3:
                                DRMAgentLogger.d("TrackSelectionHelper", "Video track with id %s, bitrate %d and resolution %dx%d is supported, adding", track.id, track.bitrate, track.width, track.height);
                                selectedVideoTracks.add(trackIndex);
                                break;
                            case 2:
                                DRMAgentLogger.w("TrackSelectionHelper", "Video track with id %s, bitrate %d and resolution %dx%d exceeds device capabilities, adding anyway", track.id, track.bitrate, track.width, track.height);
                                selectedVideoTracks.add(trackIndex);
                                break;
                            default:
                                DRMAgentLogger.w("TrackSelectionHelper", "Video track with id %s, bitrate %d and resolution %dx%d is not supported, dropping", track.id, track.bitrate, track.width, track.height);
                                break;
                        }
                    }
                }
                if (!selectedVideoTracks.isEmpty()) {
                    videoSelection = new Pair<>(groupIndex, selectedVideoTracks);
                    break;
                }
            }
        }

        videoTrackSelection = videoSelection;

        // If the audio scan throws, neither list changes; if only the text scan throws, audio is
        // updated and text keeps its old value. Either way the error goes to the listener, not the
        // caller.
        try {
            audioTracks = collectSupportedTracks(1, trackInfo);
            textTracks = collectSupportedTracks(2, trackInfo);
        } catch (ExoPlaybackException e) {
            eventListener.onPlayerError(e);
        }
    }

    private int[] selectedVideoTrackIndices() {
        int[] selectedVideoTracks = new int[videoTrackSelection.second.size()];
        for (int i = 0; i < videoTrackSelection.second.size(); i++) {
            selectedVideoTracks[i] = videoTrackSelection.second.get(i);
        }
        return selectedVideoTracks;
    }

    /**
     * rendererIndex 0 ignores trackIndex and applies the stored video selection; 1 and any other
     * value pick the audio or text entry at position trackIndex.
     */
    public final void overrideSelection(int rendererIndex, Integer trackIndex) {
        try {
            MappingTrackSelector.MappedTrackInfo trackInfo = (MappingTrackSelector.MappedTrackInfo) trackSelector.getCurrentSelections().info;

            TrackGroupArray trackGroups = trackInfo.getTrackGroups(rendererIndex);

            MappingTrackSelector.SelectionOverride selectionOverride = null;

            switch (rendererIndex) {
                case 0:
                    if (videoTrackSelection == null) {
                        eventListener.onPlayerError(ExoPlaybackException.createForUnexpected(new RuntimeException("No supported tracks for video renderer")));
                        return;
                    }
                    int[] selectedVideoTracks = selectedVideoTrackIndices();
                    // Example: [0, 2] yields an adaptive selection over both tracks, while [1]
                    // yields a fixed one.
                    TrackSelection.Factory factory = selectedVideoTracks.length == 1 ? fixedFactory : adaptiveFactory;
                    selectionOverride = new MappingTrackSelector.SelectionOverride(factory, videoTrackSelection.first, selectedVideoTracks);
                    break;
                case 1:
                    // An out-of-range audio position leaves the override null, so nothing changes
                    // and no error is reported.
                    if (audioTracks != null && !audioTracks.isEmpty() && trackIndex >= 0 && trackIndex < audioTracks.size()) {
                        Pair<Integer, Integer> audioTrack = audioTracks.get(trackIndex);
                        selectionOverride = new MappingTrackSelector.SelectionOverride(fixedFactory, audioTrack.first, audioTrack.second);
                    }
                    break;
                default:
                    // No range check here: a bad or null index, or text tracks never collected,
                    // throws and is reported through the catch below.
                    Pair<Integer, Integer> textTrack = textTracks.get(trackIndex);
                    selectionOverride = new MappingTrackSelector.SelectionOverride(fixedFactory, textTrack.first, textTrack.second);
                    break;
            }
            if (selectionOverride != null) {
                // Re-enabled first so the override is used even if this renderer was disabled
                // before.
                trackSelector.setRendererDisabled(rendererIndex, false);
                trackSelector.setSelectionOverride(rendererIndex, trackGroups, selectionOverride);
            }
        } catch (Exception e) {
            // Only the message is carried over, so the original exception type and stack are not
            // attached to the reported error.
            eventListener.onPlayerError(ExoPlaybackException.createForUnexpected(new RuntimeException(e.getMessage())));
        }
    }
}
