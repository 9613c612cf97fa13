// Stand-in for ExoPlayer 2.5's trackselection.DefaultTrackSelector: chooses video (adaptive within a bitrate cap),
// audio (preferred language, else the default track) and text (the default or forced track) selections.
package com.google.android.exoplayer2.trackselection;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

public class DefaultTrackSelector extends MappingTrackSelector {

    /**
     * Only two options exist in this stub, whereas ExoPlayer's Parameters also carries others,
     * such as a preferred text language and a maximum video width and height.
     */
    public static final class Parameters {

        public final String preferredAudioLanguage;
        public final int maxVideoBitrate;

        public Parameters() {
            this(null, Integer.MAX_VALUE);
        }

        public Parameters(String preferredAudioLanguage, int maxVideoBitrate) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.maxVideoBitrate = maxVideoBitrate;
        }

        public Parameters withPreferredAudioLanguage(String preferredAudioLanguage) {
            return new Parameters(preferredAudioLanguage, maxVideoBitrate);
        }

        public Parameters withMaxVideoBitrate(int maxVideoBitrate) {
            return new Parameters(preferredAudioLanguage, maxVideoBitrate);
        }

        private boolean sameAs(Parameters other) {
            return TextUtils.equals(preferredAudioLanguage, other.preferredAudioLanguage)
                    && maxVideoBitrate == other.maxVideoBitrate;
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private volatile Parameters parameters = new Parameters();

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
    }

    public Parameters getParameters() {
        return parameters;
    }

    public void setParameters(Parameters parameters) {
        if (!this.parameters.sameAs(parameters)) {
            this.parameters = parameters;
            invalidate();
        }
    }

    @Override
    protected TrackSelection[] selectTracks(RendererCapabilities[] renderers, TrackGroupArray[] groups,
            int[][][] support) {
        TrackSelection[] selections = new TrackSelection[renderers.length];
        Parameters params = parameters;
        for (int r = 0; r < renderers.length; r++) {
            switch (renderers[r].getTrackType()) {
                case C.TRACK_TYPE_VIDEO:
                    selections[r] = selectVideoTrack(groups[r], support[r], params);
                    break;
                case C.TRACK_TYPE_AUDIO:
                    selections[r] = selectAudioTrack(groups[r], support[r], params);
                    break;
                case C.TRACK_TYPE_TEXT:
                    selections[r] = selectTextTrack(groups[r], support[r]);
                    break;
                default:
                    break;
            }
        }
        return selections;
    }

    private static boolean isHandled(int support) {
        return (support & RendererCapabilities.FORMAT_SUPPORT_MASK) == RendererCapabilities.FORMAT_HANDLED;
    }

    /**
     * The group with the most handled tracks within the bitrate cap; adaptive over them when there are
     * several, else that one track. With none within the cap, the lowest handled bitrate.
     */
    private TrackSelection selectVideoTrack(TrackGroupArray groups, int[][] support, Parameters params) {
        int bestGroup = -1;
        int[] bestTracks = null;
        int lowestGroup = -1;
        int lowestTrack = -1;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            List<Integer> eligible = new ArrayList<>();
            for (int t = 0; t < group.length; t++) {
                if (!isHandled(support[g][t])) {
                    continue;
                }
                Format format = group.getFormat(t);
                if (format.bitrate == Format.NO_VALUE || format.bitrate <= params.maxVideoBitrate) {
                    eligible.add(t);
                }
                if (lowestGroup == -1 || format.bitrate < groups.get(lowestGroup).getFormat(lowestTrack).bitrate) {
                    lowestGroup = g;
                    lowestTrack = t;
                }
            }
            if (!eligible.isEmpty() && (bestTracks == null || eligible.size() > bestTracks.length)) {
                bestGroup = g;
                bestTracks = new int[eligible.size()];
                for (int i = 0; i < bestTracks.length; i++) {
                    bestTracks[i] = eligible.get(i);
                }
            }
        }
        if (bestTracks == null) {
            return lowestGroup == -1 ? null : new FixedTrackSelection(groups.get(lowestGroup), lowestTrack);
        }
        TrackGroup group = groups.get(bestGroup);
        // This stub checks neither the renderer's adaptive support flags nor mixed sample MIME
        // types before going adaptive, unlike ExoPlayer, which adapts only across tracks the
        // renderer can switch between.
        if (bestTracks.length > 1 && adaptiveTrackSelectionFactory != null) {
            return adaptiveTrackSelectionFactory.createTrackSelection(group, bestTracks);
        }
        int highest = bestTracks[0];
        for (int t : bestTracks) {
            if (group.getFormat(t).bitrate > group.getFormat(highest).bitrate) {
                highest = t;
            }
        }
        return new FixedTrackSelection(group, highest, C.SELECTION_REASON_INITIAL);
    }

    /** Scores 2 for the preferred language, 1 for the default flag; the first best handled track wins. */
    private static TrackSelection selectAudioTrack(TrackGroupArray groups, int[][] support, Parameters params) {
        int bestScore = -1;
        TrackGroup bestGroup = null;
        int bestTrack = -1;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                if (!isHandled(support[g][t])) {
                    continue;
                }
                Format format = group.getFormat(t);
                int score = sameLanguage(format.language, params.preferredAudioLanguage) ? 2
                        : (format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0 ? 1 : 0;
                if (score > bestScore) {
                    bestScore = score;
                    bestGroup = group;
                    bestTrack = t;
                }
            }
        }
        return bestGroup == null ? null : new FixedTrackSelection(bestGroup, bestTrack, C.SELECTION_REASON_INITIAL);
    }

    /** Only a track flagged default (preferred) or forced is shown without being asked for. */
    private static TrackSelection selectTextTrack(TrackGroupArray groups, int[][] support) {
        TrackGroup forcedGroup = null;
        int forcedTrack = -1;
        for (int g = 0; g < groups.length; g++) {
            TrackGroup group = groups.get(g);
            for (int t = 0; t < group.length; t++) {
                if (!isHandled(support[g][t])) {
                    continue;
                }
                int flags = group.getFormat(t).selectionFlags;
                // No preferred text language is weighed here, unlike ExoPlayer, whose Parameters
                // can also pick a caption track by its language.
                if ((flags & C.SELECTION_FLAG_DEFAULT) != 0) {
                    return new FixedTrackSelection(group, t, C.SELECTION_REASON_INITIAL);
                }
                if ((flags & C.SELECTION_FLAG_FORCED) != 0 && forcedGroup == null) {
                    forcedGroup = group;
                    forcedTrack = t;
                }
            }
        }
        return forcedGroup == null ? null : new FixedTrackSelection(forcedGroup, forcedTrack, C.SELECTION_REASON_INITIAL);
    }

    /** Equal ignoring case, or equal in the primary subtag ("en" and "en-GB"). */
    private static boolean sameLanguage(String language, String preferred) {
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(preferred)) {
            return false;
        }
        return language.equalsIgnoreCase(preferred)
                || language.split("-")[0].equalsIgnoreCase(preferred.split("-")[0]);
    }
}
