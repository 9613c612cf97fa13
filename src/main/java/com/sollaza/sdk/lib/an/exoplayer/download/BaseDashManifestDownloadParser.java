/*
 * Turns a parsed DASH manifest into a DashOnDemandDownload that lists the items to fetch for
 * offline playback. createDownload walks every period and adaptation set and skips track types
 * other than audio, video and text. It keeps only representations that the device's renderers
 * report as handled. For video it keeps one representation per adaptation set, the highest bitrate
 * within the optional cap, while every supported audio and text representation is kept. Subclasses
 * turn each chosen representation into download items through buildDashDownloadItems. The renderer
 * capability map is fetched once per parse and shared by all the filtering calls.
 */
package com.sollaza.sdk.lib.an.exoplayer.download;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.sollaza.sdk.lib.an.exoplayer.interfaces.IRendererUtility;
import com.cd.sdk.lib.models.download.DashDownload;
import com.cd.sdk.lib.models.download.DashOnDemandDownloadItem;
import com.cd.sdk.lib.models.enums.Enums;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;

public abstract class BaseDashManifestDownloadParser {

    private final Context context;
    private final IRendererUtility rendererUtility;
    private int profile;

    public BaseDashManifestDownloadParser(Context context,
                                      IRendererUtility rendererUtility, int profile) {
        // Stores the application context derived from the one passed in, not the passed context
        // itself.
        this.context = context.getApplicationContext();
        this.rendererUtility = rendererUtility;
        this.profile = profile;
    }

    public DashOnDemandDownload parse(@NonNull DashManifest dashManifest, @NonNull String localContentUrl, Integer maxBitrate) {
        return createDownload(dashManifest, localContentUrl, maxBitrate);
    }

    @Nullable
    DashOnDemandDownload createDownload(@NonNull DashManifest dashManifest,
                                        @NonNull String localContentUrl,
                                        Integer maxBitrate) {

        // Stays null, and is returned as null, when the manifest is null or has no periods.
        DashOnDemandDownload dashOnDemandDownload = null;
        if (dashManifest != null && dashManifest.getPeriodCount() > 0) {
            dashOnDemandDownload = new DashOnDemandDownload();
            dashOnDemandDownload.dashDownload = new DashDownload();
            // Every download produced by this instance carries the same profile, along with the
            // local content URL of the call.
            dashOnDemandDownload.dashDownload.profile = this.profile;
            dashOnDemandDownload.dashDownload.contentUrl = localContentUrl;
            dashOnDemandDownload.items = new ArrayList<DashOnDemandDownloadItem>();

            // Looked up once per manifest and keyed by ExoPlayer track type, for use by the video,
            // audio and text filters.
            HashMap<Integer, RendererCapabilities> rendererCapabilities =
                    rendererUtility.getRendererCapabilities();

            List<Representation> representationList;

            for (int i = 0; i < dashManifest.getPeriodCount(); i++) {

                Period period = dashManifest.getPeriod(i);
                if (period.adaptationSets.size() > 0) {
                    for (int j = 0; j < period.adaptationSets.size(); j++) {
                        AdaptationSet adaptationSet = period.adaptationSets.get(j);

                        Enums.MediaTrackType mediaTrackType =
                                toMediaTrackType(adaptationSet.type);
                        // Adaptation sets of any type other than audio, video or text contribute
                        // no items.
                        if (mediaTrackType == Enums.MediaTrackType.UNKNOWN) {
                            SdkLog.getLogger().
                                    log(Level.INFO, "Ignoring unknown track type: " +
                                        adaptationSet.type);
                            continue;
                        }
                        if (mediaTrackType == Enums.MediaTrackType.VIDEO) {
                            representationList = getVideoRepresentations(rendererCapabilities,
                                    adaptationSet.representations);
                            // Only one video representation per adaptation set is passed to the
                            // subclass, chosen by bitrate among the supported ones.
                            Representation selectedRep = selectBestRepresentation(representationList, maxBitrate);
                            List<DashOnDemandDownloadItem> items =
                                    buildDashDownloadItems(dashManifest, selectedRep,
                                            localContentUrl, mediaTrackType,
                                            i, j);
                            // A null or empty item list from the subclass is ignored rather than
                            // added.
                            if (ListUtil.isNotNullOrEmpty(items)) {
                                dashOnDemandDownload.items.addAll(items);
                            }
                        } else {
                            representationList = null;
                            if (adaptationSet.type == C.TRACK_TYPE_AUDIO) {
                                representationList = getAudioRepresentations(rendererCapabilities,
                                        adaptationSet.representations);
                            } else if(adaptationSet.type == C.TRACK_TYPE_TEXT) {
                                representationList = getTextRepresentations(rendererCapabilities,
                                        adaptationSet.representations);
                            }
                            if (representationList != null) {
                                // Audio and text keep every supported representation, so each
                                // language or variant yields its own items.
                                for (Representation rep : representationList) {
                                    List<DashOnDemandDownloadItem> items =
                                            buildDashDownloadItems(dashManifest, rep,
                                                    localContentUrl, mediaTrackType, i, j);
                                    if (ListUtil.isNotNullOrEmpty(items)) {
                                        dashOnDemandDownload.items.addAll(items);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return dashOnDemandDownload;
    }

    List<Representation> getVideoRepresentations(
            HashMap<Integer, RendererCapabilities> rendererCapabilities,
            List<Representation> representations) {
        RendererCapabilities videoRendererCapabilities =
                rendererCapabilities.get(C.TRACK_TYPE_VIDEO);

        return filterSupportedRepresentations(videoRendererCapabilities, representations);
    }

    List<Representation> getAudioRepresentations(HashMap<Integer, RendererCapabilities> rendererCapabilities,
                                                 List<Representation> representations) {
        RendererCapabilities audioRendererCapabilities =
                rendererCapabilities.get(C.TRACK_TYPE_AUDIO);

        return filterSupportedRepresentations(audioRendererCapabilities, representations);
    }

    List<Representation> getTextRepresentations(HashMap<Integer, RendererCapabilities> rendererCapabilities,
                                                 List<Representation> representations) {
        RendererCapabilities textRendererCapabilities =
                rendererCapabilities.get(C.TRACK_TYPE_TEXT);

        return filterSupportedRepresentations(textRendererCapabilities, representations);
    }

    private List<Representation> filterSupportedRepresentations(
            RendererCapabilities rendererCapabilities, List<Representation> representations) {
        // Builds a new list in the input order; the input list is not modified.
        List<Representation> represenationList = new ArrayList<>();
        for (Representation representation : representations) {
            // A start value of 0 fails isFormatHandled, which is why an exception from
            // supportsFormat counts as unsupported.
            int formatSupport = 0;
            try {
                formatSupport = rendererCapabilities.supportsFormat(representation.format);
            } catch (ExoPlaybackException e) {
                // treated as unsupported
            }
            if (isFormatHandled(formatSupport)) {
                represenationList.add(representation);
            }
        }
        return represenationList;
    }

    /**
     * Returns the highest bitrate at or below the cap, or else the lowest overall. For bitrates
     * 800k, 2M and 5M with a cap of 3M it picks 2M; with a cap of 500k none qualifies and it falls
     * back to 800k. An empty list gives null.
     */
    Representation selectBestRepresentation(List<Representation> representationList, @Nullable Integer maxBitrate) {
        boolean isHighestSoFar;
        boolean isLowestSoFar;
        boolean isWithinConstraints;

        Representation highestRepresentation = null;
        Representation lowestRepresentation = null;

        if (maxBitrate == null) {
            // A null cap means no limit, so every representation qualifies.
            maxBitrate = Integer.MAX_VALUE;
        }

        for (Representation representation : representationList) {
            isWithinConstraints = representation.format.bitrate <= maxBitrate;

            isHighestSoFar = (highestRepresentation == null ||
                    representation.format.bitrate > highestRepresentation.format.bitrate);
            isLowestSoFar = (lowestRepresentation == null ||
                    representation.format.bitrate < lowestRepresentation.format.bitrate);

            // Only representations within the cap can become the highest, so a higher bitrate
            // above the cap never replaces one below it.
            if (isWithinConstraints && isHighestSoFar) {
                highestRepresentation = representation;
            }
            // The lowest is tracked regardless of the cap, so there is a fallback when every
            // bitrate exceeds it.
            if (isLowestSoFar) {
                lowestRepresentation = representation;
            }
        }
        return highestRepresentation == null ? lowestRepresentation : highestRepresentation;
    }

    /**
     * Receives the period and adaptation-set indices of the representation, and may return null or
     * an empty list to add nothing.
     */
    protected abstract List<DashOnDemandDownloadItem> buildDashDownloadItems(DashManifest dashManifest, Representation representation,
                                                                             String localContentUrl, Enums.MediaTrackType mediaTrackType,
                                                                             int periodIndex, int adaptationSetIndex);

    /**
     * Maps ExoPlayer track-type constants to the SDK's media types; any other constant becomes
     * UNKNOWN, which createDownload skips.
     */
    static Enums.MediaTrackType toMediaTrackType(int trackType) {
        switch (trackType) {
            case C.TRACK_TYPE_AUDIO:
                return Enums.MediaTrackType.AUDIO;
            case C.TRACK_TYPE_VIDEO:
                return Enums.MediaTrackType.VIDEO;
            case C.TRACK_TYPE_TEXT:
                return Enums.MediaTrackType.TEXT;
            default:
                return Enums.MediaTrackType.UNKNOWN;
        }
    }

    private static boolean isFormatHandled(int formatSupport) {
        // Masks off the format-support bits and requires FORMAT_HANDLED, so a result of
        // FORMAT_EXCEEDS_CAPABILITIES or FORMAT_UNSUPPORTED_SUBTYPE is rejected, while adaptive or
        // tunneling flags above the mask do not affect the result.
        return (formatSupport & RendererCapabilities.FORMAT_SUPPORT_MASK) == RendererCapabilities.FORMAT_HANDLED;
    }
}
