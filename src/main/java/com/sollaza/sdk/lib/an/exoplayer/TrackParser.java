/*
 * Reads the track selector's mapped track info into an AscExoContentInfo, then applies audio and
 * subtitle choices back to the selector as fixed single-track overrides. buildContentInfo must run
 * first, because it fills trackIndexMap. That map turns a position in the content info's audio or
 * caption list into a (group index, track index) pair, which is what the selector's overrides
 * need. Each successful change is reported to the optional listener with the same list position
 * the caller passed in.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.cd.sdk.lib.models.playback.TrackFormat;
import com.cd.sdk.lib.playback.captions.ITrackSwitcher;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.FixedTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;

/**
 * This class selects audio and caption tracks from available tracks.
 */

public final class TrackParser implements ITrackSwitcher
{
    // factory for overrides that select a single fixed track.
    private static final TrackSelection.Factory fixedTrackSelectionFactory =
            new FixedTrackSelection.Factory();

    /**
     * Used only to decide whether a group counts as adaptive. A null value makes every group
     * non-adaptive.
     */
    private TrackSelection.Factory adaptiveTrackSelectionFactory;
    private final DefaultTrackSelector trackSelector;
    /**
     * Captured once at construction. It is null if the selector had not mapped tracks yet, and
     * buildContentInfo then returns null.
     */
    private final MappingTrackSelector.MappedTrackInfo mappedTrackInfo;
    private final Listener listener;
    private final ExoPlayer player;
    private AscExoContentInfo contentInfo;
    /**
     * Keyed by track type, either audio or text. Entry i of each list is the group and track
     * behind entry i of the matching TrackFormat list in contentInfo.
     */
    private SparseArray<List<Pair<Integer, Integer>>> trackIndexMap;
    /**
     * Recomputed on every populateTrackInfo call, so it only describes the renderer populated
     * last.
     */
    private boolean[] adaptiveTrackGroups;

    /*
     Creates an instance of TrackParser. Listener gets notified when subtitle and audio
      language is changed using 'set' methods of this class.

      * @param trackSelector   A track selector used to populate the content info.
     * @param adaptiveTrackSelectionFactory A factory for creating selections of adaptive tracks.
      *                                    May be null, in which case no group is adaptive.
     * @param listener           notified when caption or audio language changed.
     */
    public TrackParser(DefaultTrackSelector trackSelector, ExoPlayer player,
                       TrackSelection.Factory adaptiveTrackSelectionFactory,
                       ITrackSwitcher.Listener listener)
    {
        this.trackSelector = trackSelector;
        // A snapshot taken here; tracks mapped later by the selector are not seen by this
        // instance.
        this.mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        this.player = player;
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
        this.listener = listener;
    }

    @Override
    public void setAudioTrack(Integer audioTrackId)
    {
        SdkLog.getLogger().log(Level.INFO, "Audio Track change requested: " + audioTrackId);
        // audioTrackId is a position in the audio list built by buildContentInfo. A position
        // outside that list makes List.get throw, and a null id fails when it is unboxed.
        Pair<Integer, Integer> audioTrackIndexPair = trackIndexMap.get(C.TRACK_TYPE_AUDIO).get(audioTrackId);
        MappingTrackSelector.SelectionOverride selOverride =
                new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, audioTrackIndexPair.first,
                        audioTrackIndexPair.second);

        // compare with the current selection of the audio renderer.
        int rendererIndex = findRendererIndex(C.TRACK_TYPE_AUDIO);
        // Returns the track the audio renderer would play now, so a repeated request does not
        // reset the selection or notify again.
        Pair<Integer, Integer> selection = getSelectedTrack(rendererIndex);
        if (selection != null && selection.first == audioTrackIndexPair.first &&
                selection.second == audioTrackIndexPair.second)
        {
            //no need to change the selection if the requested track is same as current
            SdkLog.getLogger().log(Level.INFO, "Request audio track is already selected. Ignoring change request");
            return;
        }

        SdkLog.getLogger().log(Level.INFO, "Changing audio track after doing checks");
        // The override applies to the track groups the renderer has now, and it replaces any
        // earlier override for those groups.
        trackSelector.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), selOverride);
        // Passes the list position, not the group index.
        notifyAudioLanguageChanged(audioTrackId);
    }

    @Override
    public void setSubtitleTrack(Integer subtitleId)
    {
        // a null or negative id means no subtitle, so the override is removed.
        SdkLog.getLogger().log(Level.INFO, "Subtitle track change requested: " + subtitleId);
        // Gives the first renderer of type text, or renderer 0 if there is none.
        int rendererIndex = findRendererIndex(C.TRACK_TYPE_TEXT);
        if (subtitleId == null || subtitleId < 0)
        {
            SdkLog.getLogger().log(Level.INFO, "Removing subtitle track selection");
            // Removes every override on the text renderer, so the selector's own parameters decide
            // the subtitle track.
            trackSelector.clearSelectionOverrides(rendererIndex);
        }
        else
        {
            // subtitleId is a position in the caption list. For example, 1 picks the second
            // handled text track and its stored (group, track) pair.
            Pair<Integer, Integer> subsIds = trackIndexMap.get(C.TRACK_TYPE_TEXT).get(subtitleId);
            MappingTrackSelector.SelectionOverride selOverride =
                new MappingTrackSelector.SelectionOverride(fixedTrackSelectionFactory, subsIds.first, subsIds.second);
            trackSelector.setSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex), selOverride);
        }

        // Called on both branches, so removing subtitles also notifies, with the null or negative
        // id unchanged.
        notifyCaptionTrackChanged(subtitleId);
    }

    AscExoContentInfo buildContentInfo()
    {
        // Replaced even when there is nothing to map. In that case the method returns null and
        // trackIndexMap stays unset.
        contentInfo = new AscExoContentInfo();
        if (mappedTrackInfo == null) {
            return null;
        }
        // The initial capacity is the renderer count. Only audio and text renderers add entries.
        trackIndexMap = new SparseArray<List<Pair<Integer, Integer>>>(mappedTrackInfo.length);

        for (int i = 0; i < mappedTrackInfo.length; i++) {
            // Map each renderer's tracks to the content info
            populateTrackInfo(contentInfo, i, trackSelector.getRendererDisabled(i));
        }

        // Runs after every renderer has filled its lists.
        this.contentInfo.populateAllLanguages();

        return contentInfo;
    }


    /**
     * Returns the selected track as a pair of track group index and track index.
     */
    private Pair<Integer, Integer> getSelectedTrack(int rendererIndex)
    {
        // An override set for older track groups does not match these groups, so it is not found
        // here.
        TrackGroupArray trackGroups = mappedTrackInfo.getTrackGroups(rendererIndex);
        MappingTrackSelector.SelectionOverride override = trackSelector.getSelectionOverride(rendererIndex, trackGroups);

        if (override != null && override.tracks.length > 0) {
            // Returns only the first track of the override. For example, an override on group 1
            // with tracks [2] gives (1, 2).
            return new Pair<Integer, Integer>(override.groupIndex, override.tracks[0]);
        }

        // No override currently set. First check the track group and the track with language
        // preference.
        Pair<Integer, Integer> defaultTrackInfo = getLanguagePreferredTrack() ;
        if(defaultTrackInfo != null) {
            SdkLog.getLogger().log(Level.INFO, "Found track selected based on language preference");
            return defaultTrackInfo;
        }

        // If not found preference, then look for default track, otherwise use the first
        // group and first track index.
        defaultTrackInfo = getDefaultTrack(trackGroups);
        if (defaultTrackInfo != null) {
            SdkLog.getLogger().log(Level.INFO, "Found default track selected");
            return defaultTrackInfo;
        }

        // fall back to the first track of the first group.
        if (trackGroups.length > 0 && trackGroups.get(0).length > 0) {
            // Reached when there is no override, no preferred language match and no
            // default-flagged track.
            return new Pair<Integer, Integer>(0, 0);
        }

        return null; // no selectable tracks
    }

    /**
     * Looks through available audio tracks to locate the track matching the preferred audio language.
     */
    private Pair<Integer, Integer> getLanguagePreferredTrack() {
        // The preferred audio language comes from the selector's current parameters.
        String defaultLanguage = trackSelector.getParameters().preferredAudioLanguage;
        if(defaultLanguage != null) {
            // Audio formats and audio pairs are filled together, so index i addresses the same
            // track in both. For example, with a preference of "fr" and languages [en, fr], this
            // returns the pair at index 1.
            for(int i = 0; i < contentInfo.getAudioTrackFormats().size(); ++i) {
                // The comparison ignores case. Language holds describeLanguage's result, so an
                // undetermined or empty language never matches.
                if (defaultLanguage.equalsIgnoreCase(contentInfo.getAudioTrackFormats().get(i).Language)) {
                    return trackIndexMap.get(C.TRACK_TYPE_AUDIO).get(i);
                }
            }
        }

        return null;
    }

    /**
     * Looks through available tracks in all groups to locate the first default track
     */
    private Pair<Integer, Integer> getDefaultTrack(TrackGroupArray trackGroups) {
        // Searches groups and then tracks in order and returns raw indices. Tracks are not
        // filtered by device support, unlike the lists built in populateTrackInfo.
        for (int i = 0; i < trackGroups.length; ++i) {
            TrackGroup trackGroup = trackGroups.get(i);
            for (int j = 0; j < trackGroup.length; ++j) {
                Format format = trackGroup.getFormat(j);
                if (isDefaultFormat(format)) {
                    return new Pair<Integer, Integer>(i, j);
                }
            }
        }
        return null;
    }

    private boolean isDefaultFormat(Format format) {
        // True when the format's selection flags include C.SELECTION_FLAG_DEFAULT.
        return (format.selectionFlags & C.SELECTION_FLAG_DEFAULT) != 0;
    }

    void populateTrackInfo(AscExoContentInfo contentInfo, int rendererIndex, boolean trackDisabled)
    {
        TrackGroupArray groups = mappedTrackInfo.getTrackGroups(rendererIndex);
        // This list and trackIds grow together, one entry each per handled track. Their capacity
        // of one per group is only an initial size.
        List<TrackFormat> trackFormats = new ArrayList<TrackFormat>(groups.length);
        List<Pair<Integer, Integer>> trackIds = new ArrayList<Pair<Integer, Integer>>(groups.length);

        // a group is adaptive if a factory is set, adaptation is supported and it has more than one track.
        this.adaptiveTrackGroups = new boolean[groups.length];
        for (int i = 0; i < groups.length; i++) {
            // A group counts as adaptive only if a factory exists, the renderer reports some
            // adaptive support for the group, and the group has at least two tracks.
            this.adaptiveTrackGroups[i] = adaptiveTrackSelectionFactory != null
                && mappedTrackInfo.getAdaptiveSupport(rendererIndex, i, false)
                != RendererCapabilities.ADAPTIVE_NOT_SUPPORTED && groups.get(i).length > 1;
        }

        // The renderer type decides which contentInfo list receives the formats. Renderers of
        // other types are read, but their lists are not stored anywhere.
        int rendererType = this.player.getRendererType(rendererIndex);
        switch (rendererType)
        {
            case C.TRACK_TYPE_VIDEO:
                contentInfo.setVideoTracks(trackFormats);
                break;

            case C.TRACK_TYPE_AUDIO:
                contentInfo.setAudioTrackFormats(trackFormats);
                // Video gets no index map entry, because only audio and text can be switched here.
                // If two renderers share a type, SparseArray.append with an existing key replaces
                // the earlier list.
                this.trackIndexMap.append(C.TRACK_TYPE_AUDIO, trackIds);
                break;

            case C.TRACK_TYPE_TEXT:
                contentInfo.setCCTrackFormats(trackFormats);
                this.trackIndexMap.append(C.TRACK_TYPE_TEXT, trackIds);
                break;
        }

        for (int groupIndex = 0; groupIndex < groups.length; groupIndex++) {
            TrackGroup trackGroup = groups.get(groupIndex);
            boolean adaptiveFormat = this.adaptiveTrackGroups[groupIndex];
            for (int formatIndex = 0; formatIndex < trackGroup.length; formatIndex++) {
                Format trackFormat = trackGroup.getFormat(formatIndex);
                // Only tracks the renderer fully handles are listed, so list positions can skip
                // track indices. For example, if group 0 has tracks a, b and c and b is
                // unsupported, the formats are [a, c] and the pairs are [(0,0), (0,2)].
                if (mappedTrackInfo.getTrackFormatSupport(rendererIndex, groupIndex, formatIndex)
                        == RendererCapabilities.FORMAT_HANDLED) {

                    boolean isDefault = isDefaultFormat(trackFormat);
                    // Holds the cleaned language, the default flag and the bitrate. This is the
                    // Language field that getLanguagePreferredTrack compares against.
                    trackFormats.add(new TrackFormat(describeLanguage(trackFormat),
                            isDefault, trackFormat.bitrate));
                    trackIds.add(Pair.create(groupIndex, formatIndex));
                }
                else
                {
                    // track format is not supported on this device.
                    SdkLog.getLogger().log(Level.WARNING, "Ignoring an unsupported track: " +
                        describeFormat(trackFormat));
                }
            }
        }
    }

    private static String describeFormat(Format format) {
        // Video lists resolution, bitrate and id. Audio lists language, channels, bitrate and id.
        // Any other type lists language, bitrate and id.
        String trackDescription =
                MimeTypes.isVideo(format.sampleMimeType)
                        ? Strings
                        .joinWithSeparator(Strings.joinWithSeparator(describeResolution(format),
                                describeBitrate(format)), describeId(format))
                        : MimeTypes.isAudio(format.sampleMimeType)
                        ? Strings
                        .joinWithSeparator(
                                Strings
                                        .joinWithSeparator(
                                                Strings
                                                        .joinWithSeparator(describeLanguage(format),
                                                                describeAudioChannels(format)),
                                                describeBitrate(format)), describeId(format))
                        : Strings.joinWithSeparator(
                        Strings.joinWithSeparator(describeLanguage(format),
                                describeBitrate(format)), describeId(format));
        // Uses "unknown" when every part came out empty.
        trackDescription = trackDescription.length() != 0 ? trackDescription : "unknown";
        return trackDescription;
    }

    private static String describeResolution(Format format) {
        // For example, a 1920 by 1080 format gives "1920x1080". An unknown width or height gives
        // "".
        return format.width != Format.NO_VALUE && format.height != Format.NO_VALUE
                ? (format.width + "x" + format.height) : "";
    }

    private static String describeLanguage(Format format) {
        // Returns "" for a missing or empty language and for "und".
        return !TextUtils.isEmpty(format.language) && !"und".equals(format.language)
                ? format.language : "";
    }

    private static String describeBitrate(Format format) {
        // Formats as megabits with two decimals, using Locale.US so the decimal mark is a dot. For
        // example, 2500000 gives "2.50Mbit".
        return format.bitrate == Format.NO_VALUE
                ? "" : String.format(Locale.US, "%.2fMbit", format.bitrate / 1000000f);
    }

    private static String describeId(Format format) {
        return format.id == null ? "" : ("id:" + format.id);
    }

    private static String describeAudioChannels(Format format) {
        // For example, 2 channels at 48000 Hz gives "2ch, 48000Hz". If either value is unknown, it
        // returns "".
        return format.channelCount != Format.NO_VALUE && format.sampleRate != Format.NO_VALUE
                ? format.channelCount + "ch, " + format.sampleRate + "Hz"
                : "";
    }

    /**
     * Returns the first renderer whose type matches, or 0 when none does. The loop covers every
     * renderer in the mapped track info.
     */
    private int findRendererIndex(int trackType)
    {
        int rendererIndex = 0;
        for (int i = 0; i < mappedTrackInfo.length; i++)
            if (player.getRendererType(i) == trackType) {
                rendererIndex = i;
                break;
            }

        return rendererIndex;
    }

    private void notifyAudioLanguageChanged(Integer audioLanguageIndex) {
        // The listener is optional. With none set, changes are applied without any notification.
        if (listener != null) {
            listener.onAudioLanguageChanged(audioLanguageIndex);
        }
    }

    private void notifyCaptionTrackChanged(Integer captionLanguageIndex)
    {
        if (listener != null) {
            listener.onCaptionTrackLanguageChanged(captionLanguageIndex);
        }
    }
}
