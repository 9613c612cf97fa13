/*
 * Converts the agent's own parsed playlist model into the player's playlist objects. buildPlaylist
 * parses the source without a listener and maps every MediaSegment to a player segment. When the
 * source is flagged isVariant, those segments form a media playlist; otherwise a master playlist
 * is built. The master playlist collects audio and subtitle renditions, filtered to the downloaded
 * tracks in download-and-play mode, and video variants filtered by bitrate to the selected quality
 * levels. Kept renditions and variants get sequential string ids as their format ids.
 */
package com.obmelia.drmagent.v2.internal.exoplayer.hls;

import com.obmelia.android.exoplayer.Format;
import com.obmelia.android.exoplayer.source.hls.playlist.HlsMasterPlaylist;
import com.obmelia.android.exoplayer.source.hls.playlist.HlsMasterPlaylist.HlsUrl;
import com.obmelia.android.exoplayer.source.hls.playlist.HlsMediaPlaylist;
import com.obmelia.android.exoplayer.source.hls.playlist.HlsPlaylist;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.manifest.MediaSegment;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;
import com.obmelia.drmagent.v2.internal.hls.MediaType;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds no state: every method is static and works only on its arguments.
 */
public final class HlsPlaylistBuilder {

    public static HlsPlaylist buildPlaylist(DRMContentImpl drmContentImpl, HlsPlaylist2 sourcePlaylist) throws Exception {
        sourcePlaylist.deferParsing = true;
        sourcePlaylist.parseWithoutListener();

        List<HlsMediaPlaylist.Segment> segments = new ArrayList<>();

        for(MediaSegment segment : sourcePlaylist.getSegments()) {
            String groupUrl = null;
            String groupName = null;
            // The group URL and name are filled only when the segment's group is active; otherwise
            // both stay null.
            if(segment.isGroupActive()) {
                groupUrl = segment.getSegmentGroup().getUri().toString();
                groupName = segment.getSegmentGroup().getName();
            }
            segments.add(new HlsMediaPlaylist.Segment(
                    segment.getBaseUrl().toString(),
                    segment.getTotalDuration(),
                    0,
                    (long)(segment.getStartsAt() * 1000000),
                    segment.isGroupActive(),
                    groupUrl,
                    groupName,
                    segment.getByteRangeStart(),
                    segment.hasByteRange() ? segment.getByteRangeLength() : -1L));
        }

        HlsPlaylist playlist = null;

        if(sourcePlaylist.isVariant) {
            // Needs at least one segment, since the last segment is passed on its own alongside
            // the full list.
            playlist = new HlsMediaPlaylist(sourcePlaylist.getUrl().toString(),
                    0,
                    sourcePlaylist.getTargetDuration(),
                    3,
                    sourcePlaylist.isLive(),
                    segments.get(segments.size() - 1),
                    segments);
        } else {
            playlist = buildMasterPlaylist(sourcePlaylist, drmContentImpl);
        }

        return playlist;
    }

    private static HlsMasterPlaylist buildMasterPlaylist(HlsPlaylist2 hlsPlaylist,  DRMContentImpl drmContentImpl) {
        int index;
        int subtitleIndex;
        boolean found;
        List<DRMContent.AudioTrack> selectedAudioTracks;
        List<DRMContent.SubtitleTrack> selectedSubtitleTracks;

        List<HlsUrl> audioPlaylistUrls = new ArrayList<>();
        List<HlsUrl> subtitlePlaylistUrls = new ArrayList<>();

        /*
         * When downloading, only the tracks selected in the download info are used; otherwise all renditions
         * found in the HLS playlist are used.
         */
        selectedAudioTracks = (drmContentImpl.isDownloadAndPlay() ? drmContentImpl.getDownloadInfo().mAudioTracks : Collections.<DRMContent.AudioTrack>emptyList());
        selectedSubtitleTracks = (drmContentImpl.isDownloadAndPlay() ? drmContentImpl.getDownloadInfo().mSubtitleTracks : Collections.<DRMContent.SubtitleTrack>emptyList());

        index = 0;
        subtitleIndex = 0;
        // Only AUDIO and SUBTITLES renditions are used; renditions of any other media type are
        // skipped.
        for(HlsPlaylist2 child : hlsPlaylist.getRenditions()) {

            if (child.getMediaType() == MediaType.AUDIO) {

                Map<String, HlsPlaylist2.Attribute> attributes = child.getAttributes();

                HlsPlaylist2.Attribute attribute = attributes.get("NAME");
                String name = (attribute != null ? attribute.value : null);
                attribute = attributes.get("CODECS");
                String codecs = (attribute != null ? attribute.value : null);
                attribute = attributes.get("LANGUAGE");
                String language = (attribute != null ? attribute.value : null);

                // When downloading, only audio tracks selected for download are kept.
                found = true;
                if(drmContentImpl.isDownloadAndPlay()) {
                    found = false;
                    for (DRMContent.AudioTrack track : selectedAudioTracks) {
                        // A rendition is kept if AudioTrackHelper.isSame matches it with any
                        // selected track.
                        if (AudioTrackHelper.isSame(child.getAudioTrack(), track)) {
                            found = true;
                            break;
                        }
                    }
                }

                if(found) {

                    // Audio formats always carry audio/mp4a-latm, whatever CODECS says. index
                    // counts only kept tracks, so ids run 0, 1, 2 without gaps even when some
                    // renditions are filtered out.
                    audioPlaylistUrls.add(new HlsUrl(
                            name,
                            child.getUrl().toString(),
                            Format.createAudioContainerFormat(
                                    Integer.toString(index),
                                    "audio/mp4a-latm",
                                    "audio/mp4a-latm",
                                    codecs,
                                    child.getBandwidth(),
                                    Format.NO_VALUE,
                                    Format.NO_VALUE,
                                    null,
                                    Format.NO_VALUE,
                                    language),
                                    null,
                                    null,
                                    null));

                    index++;
                }
            } else if (child.getMediaType() == MediaType.SUBTITLES) {

                Map<String, HlsPlaylist2.Attribute> attributes = child.getAttributes();

                HlsPlaylist2.Attribute attribute = attributes.get("NAME");
                String name = (attribute != null ? attribute.value : null);
                attribute = attributes.get("CODECS");
                String codecs = (attribute != null ? attribute.value : null);
                attribute = attributes.get("LANGUAGE");
                String language = (attribute != null ? attribute.value : null);

                // When downloading, only subtitle tracks selected for download are kept.
                found = true;
                if(drmContentImpl.isDownloadAndPlay()) {
                    found = false;
                    for (DRMContent.SubtitleTrack track : selectedSubtitleTracks) {
                        if (SubtitleTrackHelper.isSame(child.getSubtitleTrack(), track)) {
                            found = true;
                            break;
                        }
                    }
                }

                if(found) {

                    // Subtitle formats are always text/vtt and are numbered by their own counter,
                    // separate from audio.
                    subtitlePlaylistUrls.add(new HlsUrl(
                            name,
                            child.getUrl().toString(),
                            Format.createTextContainerFormat(Integer.toString(subtitleIndex),
                                    "text/vtt",
                                    "text/vtt",
                                    codecs,
                                    child.getBandwidth(),
                                    Format.NO_VALUE,
                                    language),
                            null,
                            null,
                            null));

                    subtitleIndex++;
                }
            }
        }

        return new HlsMasterPlaylist(hlsPlaylist.getUrl().toString(),
                filterVideoVariants(drmContentImpl, hlsPlaylist),
                audioPlaylistUrls,
                subtitlePlaylistUrls,
                null,
                null);
    }

    /**
     * Returns an empty list when no quality level is selected, or when several are selected and
     * the first is SINGLE_VIDEO_QUALITY_LEVEL. Otherwise it keeps each variant whose bitrate
     * equals a selected level's bitrate.
     */
    private static List<HlsUrl> filterVideoVariants(DRMContentImpl drmContent, HlsPlaylist2 hlsPlaylist) {
        List<HlsUrl> retval = new ArrayList<>();
        List<DRMContent.VideoQualityLevel> selectedVideoQualityLevels = drmContent.getSelectedVideoQualityLevels();
        if(!selectedVideoQualityLevels.isEmpty() &&
                (selectedVideoQualityLevels.size() == 1 || selectedVideoQualityLevels.get(0) != DRMContent.SINGLE_VIDEO_QUALITY_LEVEL)) {

            List<HlsUrl> variantPlaylistUrls = buildVideoVariants(hlsPlaylist);
            for(HlsUrl url : variantPlaylistUrls) {
                // A variant is added once per matching level, so two selected levels with the same
                // bitrate add it twice.
                for(DRMContent.VideoQualityLevel videoQualityLevel : selectedVideoQualityLevels) {
                    if(url.format.bitrate == videoQualityLevel.mBitRate) {
                        retval.add(url);
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Builds one video format per variant, with ids numbered across all variants before any
     * filtering.
     */
    private static List<HlsUrl> buildVideoVariants(HlsPlaylist2 hlsPlaylist) {
        float framerate;

        List<HlsUrl> retval = new ArrayList<>();

        int index = 0;
        for(HlsPlaylist2 child : hlsPlaylist.getVariants()) {

            DRMContent.VideoQualityLevel videoQualityLevel = child.getVideoQualityLevel();

            int width = 0;
            int height = 0;
            // Width and height stay 0 when the variant has no quality level or has the audio-only
            // level.
            if(videoQualityLevel != null && videoQualityLevel != DRMContent.AUDIO_ONLY_VIDEO_QUALITY_LEVEL) {
                width = videoQualityLevel.mWidth;
                height = videoQualityLevel.mHeight;
            }

            Map<String, HlsPlaylist2.Attribute> attributes = child.getAttributes();

            HlsPlaylist2.Attribute attribute = attributes.get("CODECS");
            String codecs = (attribute != null ? attribute.value : null);

            attribute =  attributes.get("FRAME-RATE");
            if (attribute != null) {
                // Float.valueOf throws NumberFormatException on a non-numeric FRAME-RATE; an
                // absent attribute gives -1.
                framerate = Float.valueOf(attribute.value);
            } else {
                framerate = -1;
            }

            retval.add(new HlsUrl(null,
                    child.getUrl().toString(),
                    Format.createVideoContainerFormat(Integer.toString(index),
                            "application/x-mpegURL",
                            null,
                            codecs,
                            child.getBandwidth(),
                            width,
                            height,
                            framerate,
                            null),
                    null,
                    null,
                    null));
            index++;
        }

        return retval;
    }
}
