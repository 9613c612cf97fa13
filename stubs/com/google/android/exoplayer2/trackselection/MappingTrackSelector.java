// Stand-in for ExoPlayer 2.5's trackselection.MappingTrackSelector: maps each track group to the renderer that
// supports it best, keeps the mapping (MappedTrackInfo), and lets callers override a renderer's selection or
// disable a renderer.
package com.google.android.exoplayer2.trackselection;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class MappingTrackSelector extends TrackSelector {

    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;
        public final int length;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
            this.length = tracks.length;
        }

        public TrackSelection createTrackSelection(TrackGroupArray groups) {
            return factory.createTrackSelection(groups.get(groupIndex), tracks);
        }
    }

    public static final class MappedTrackInfo {

        /** The number of renderers. */
        public final int length;
        private final TrackGroupArray[] trackGroups;
        private final int[][][] formatSupport;

        MappedTrackInfo(TrackGroupArray[] trackGroups, int[][][] formatSupport) {
            this.trackGroups = trackGroups;
            this.formatSupport = formatSupport;
            this.length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }

        /** One of RendererCapabilities.FORMAT_*. */
        public int getTrackFormatSupport(int rendererIndex, int groupIndex, int trackIndex) {
            return formatSupport[rendererIndex][groupIndex][trackIndex] & RendererCapabilities.FORMAT_SUPPORT_MASK;
        }

        /**
         * How well the renderer can switch between the group's playable tracks (those it handles, and
         * those that exceed its capabilities if asked): the least of their ADAPTIVE_* levels, and
         * ADAPTIVE_NOT_SEAMLESS at best when their sample MIME types differ.
         */
        public int getAdaptiveSupport(int rendererIndex, int groupIndex, boolean includeCapabilitiesExceededTracks) {
            TrackGroup group = trackGroups[rendererIndex].get(groupIndex);
            int adaptive = RendererCapabilities.ADAPTIVE_SEAMLESS;
            int playable = 0;
            String mimeType = null;
            for (int i = 0; i < group.length; i++) {
                int support = getTrackFormatSupport(rendererIndex, groupIndex, i);
                if (support == RendererCapabilities.FORMAT_HANDLED || (includeCapabilitiesExceededTracks
                        && support == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES)) {
                    playable++;
                    adaptive = Math.min(adaptive,
                            formatSupport[rendererIndex][groupIndex][i] & RendererCapabilities.ADAPTIVE_SUPPORT_MASK);
                    String trackMimeType = group.getFormat(i).sampleMimeType;
                    if (mimeType == null) {
                        mimeType = trackMimeType;
                    } else if (!mimeType.equals(trackMimeType)) {
                        adaptive = Math.min(adaptive, RendererCapabilities.ADAPTIVE_NOT_SEAMLESS);
                    }
                }
            }
            return playable == 0 ? RendererCapabilities.ADAPTIVE_NOT_SUPPORTED : adaptive;
        }
    }

    private final SparseArray<Map<TrackGroupArray, SelectionOverride>> selectionOverrides = new SparseArray<>();
    private final SparseBooleanArray rendererDisabledFlags = new SparseBooleanArray();
    private volatile MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final synchronized void setRendererDisabled(int rendererIndex, boolean disabled) {
        if (rendererDisabledFlags.get(rendererIndex) != disabled) {
            rendererDisabledFlags.put(rendererIndex, disabled);
            invalidate();
        }
    }

    public final synchronized boolean getRendererDisabled(int rendererIndex) {
        return rendererDisabledFlags.get(rendererIndex);
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups, SelectionOverride override) {
        synchronized (this) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null) {
                overrides = new HashMap<>();
                selectionOverrides.put(rendererIndex, overrides);
            }
            // An identical override stored again still calls invalidate here, whereas ExoPlayer
            // returns early when that override is already stored for the groups.
            overrides.put(groups, override);
        }
        invalidate();
    }

    public final synchronized SelectionOverride getSelectionOverride(int rendererIndex, TrackGroupArray groups) {
        Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
        return overrides == null ? null : overrides.get(groups);
    }

    public final void clearSelectionOverrides(int rendererIndex) {
        synchronized (this) {
            Map<TrackGroupArray, SelectionOverride> overrides = selectionOverrides.get(rendererIndex);
            if (overrides == null || overrides.isEmpty()) {
                return;
            }
            // Only a whole renderer's overrides can be cleared in this stub, whereas ExoPlayer
            // also clears the override for one group array, or for all renderers at once.
            selectionOverrides.remove(rendererIndex);
        }
        invalidate();
    }

    @Override
    public final TrackSelection[] selectTracks(RendererCapabilities[] renderers, TrackGroupArray trackGroups)
            throws ExoPlaybackException {
        int rendererCount = renderers.length;
        // The last slot collects the groups that no renderer can play at all.
        TrackGroup[][] rendererGroups = new TrackGroup[rendererCount + 1][trackGroups.length];
        int[][][] rendererSupport = new int[rendererCount + 1][trackGroups.length][];
        int[] groupCounts = new int[rendererCount + 1];
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            int r = findRenderer(renderers, group);
            int[] support = new int[group.length];
            if (r < rendererCount) {
                for (int t = 0; t < group.length; t++) {
                    support[t] = renderers[r].supportsFormat(group.getFormat(t));
                }
            }
            rendererGroups[r][groupCounts[r]] = group;
            rendererSupport[r][groupCounts[r]] = support;
            groupCounts[r]++;
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[rendererCount];
        int[][][] formatSupport = new int[rendererCount][][];
        for (int r = 0; r < rendererCount; r++) {
            rendererTrackGroups[r] = new TrackGroupArray(Arrays.copyOf(rendererGroups[r], groupCounts[r]));
            formatSupport[r] = Arrays.copyOf(rendererSupport[r], groupCounts[r]);
        }
        TrackSelection[] selections = selectTracks(renderers, rendererTrackGroups, formatSupport);
        for (int r = 0; r < rendererCount; r++) {
            if (getRendererDisabled(r)) {
                selections[r] = null;
            } else {
                SelectionOverride override = getSelectionOverride(r, rendererTrackGroups[r]);
                if (override != null) {
                    selections[r] = override.createTrackSelection(rendererTrackGroups[r]);
                }
            }
        }
        // The groups in the extra slot are dropped here, whereas ExoPlayer's MappedTrackInfo keeps
        // them as unassociated track groups.
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups, formatSupport);
        return selections;
    }

    /**
     * One selection per renderer, from the groups mapped to it and their format support.
     */
    protected abstract TrackSelection[] selectTracks(RendererCapabilities[] rendererCapabilities,
            TrackGroupArray[] rendererTrackGroupArrays, int[][][] rendererFormatSupports) throws ExoPlaybackException;

    private static int findRenderer(RendererCapabilities[] renderers, TrackGroup group) throws ExoPlaybackException {
        int bestRenderer = renderers.length;
        int bestSupport = RendererCapabilities.FORMAT_UNSUPPORTED_TYPE;
        for (int r = 0; r < renderers.length; r++) {
            for (int t = 0; t < group.length; t++) {
                int support = renderers[r].supportsFormat(group.getFormat(t)) & RendererCapabilities.FORMAT_SUPPORT_MASK;
                if (support > bestSupport) {
                    bestRenderer = r;
                    bestSupport = support;
                    if (support == RendererCapabilities.FORMAT_HANDLED) {
                        return r;
                    }
                }
            }
        }
        return bestRenderer;
    }
}
