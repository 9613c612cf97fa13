/*
 * Exposes an HlsPlaylist2 through the manifest handler interface. Track and quality lists come
 * from the root playlist. Liveness and duration come from a resolved playlist: the root when it is
 * a variant itself, otherwise the first variant, parsed on demand. Both fail with
 * MEDIA_DESCRIPTOR_PARSE_ERROR when nothing resolves. DVR window, start timestamp and timescale
 * are fixed at 0.
 */
package com.obmelia.drmagent.v2.internal.streaming.hls;

import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.manifest.BaseMediaManifest;
import com.obmelia.drmagent.v2.internal.manifest.ManifestHandler;
import com.obmelia.drmagent.v2.internal.hls.HlsPlaylist2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wraps the low-level HLS playlist representation and offers access to all the relevant information.
 */
public class HlsManifest extends BaseMediaManifest implements ManifestHandler {
    private static final String TAG = "a";
    /**
     * The root playlist given at construction; getSelf and getPlaylist return this same object.
     */
    private HlsPlaylist2 playlist;

    public HlsManifest(final HlsPlaylist2 playlist) {
        this.playlist = playlist;
    }

    public final HlsPlaylist2 getPlaylist() {
        return playlist;
    }

    @Override
    public final Object getSelf() {
        return playlist;
    }

    @Override
    public final void load() {
        // Loading is delegated entirely to the playlist's own caching.
        playlist.cacheAll();
    }

    @Override
    public boolean isLive() {
        HlsPlaylist2 resolved = resolveLivePlaylist();
        if (resolved == null) {
            throw new DRMAgentException("No variant playlist found to verify live'ness", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, null);
        }
        return resolved.isLive();
    }

    /**
     * Returns the root playlist when it is a variant itself, otherwise the first parsed variant,
     * or <code>null</code> when there are no variants.
     */
    private HlsPlaylist2 resolveLivePlaylist() {
        try {
            if (playlist.variant) {
                return playlist;
            }
            List<HlsPlaylist2> variants = playlist.getVariants();
            if (!variants.isEmpty()) {
                DRMAgentLogger.d(TAG, "Found variant playlist, evaluating whether live or not");
                HlsPlaylist2 first = variants.get(0);
                // The first variant is parsed on each isLive or getDuration call, before its live
                // flag or duration is read.
                first.parseWithoutListener();
                return first;
            } else {
                return null;
            }
        } catch (Exception e) {
            DRMAgentLogger.e(TAG, "Error occurred while parsing variant to verify live'ness: " + e.getMessage(), e);
            throw new DRMAgentException("Error occurred while parsing variant to verify live'ness: " + e.getMessage(), DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, e);
        }
    }

    @Override
    public long getDuration() {
        HlsPlaylist2 resolved = resolveLivePlaylist();
        if (resolved == null) {
            throw new DRMAgentException("No variant playlist found to determine duration", DRMError.MEDIA_DESCRIPTOR_PARSE_ERROR, null);
        }
        // Rounds the total to the nearest whole number: 59.5 gives 60 and 59.4 gives 59.
        return Math.round(resolved.getTotalDuration());
    }

    /**
     * Returns the audio tracks of the playlist, or a single default audio track when the playlist declares none.
     */
    @Override
    protected final List<DRMContent.AudioTrack> createAudioTracks() {
        // The placeholder track keeps the list non-empty for playlists without audio entries.
        if (playlist.getAudioTracks().isEmpty()) {
            return Arrays.asList(DRMContent.SINGLE_AUDIO_TRACK);
        } else {
            return playlist.getAudioTracks();
        }
    }

    @Override
    protected final List<DRMContent.SubtitleTrack> createSubtitleTracks() {
        return playlist.getSubtitleTracks();
    }

    @Override
    protected final List<DRMContent.VideoQualityLevel> createVideoQualityLevels() {
        if (playlist.variant) {
            DRMAgentLogger.w(TAG, "Root playlist is a variant, not expected, will return a single video quality level constant");
            return Arrays.asList(DRMContent.SINGLE_VIDEO_QUALITY_LEVEL);
        } else {
            // One level per variant, in variant order; a root with no variants yields an empty
            // list.
            List<DRMContent.VideoQualityLevel> qualities = new ArrayList<>();
            for (HlsPlaylist2 variant : playlist.getVariants()) {
                DRMAgentLogger.d(TAG, "Adding video quality level for bitrate: " + variant.getBandwidth());
                qualities.add(variant.getVideoQualityLevel());
            }
            // The level check skips the boxing and varargs array for this call when debug logging
            // is off.
            if (DRMAgentLogger.isLoggableD()) {
                DRMAgentLogger.d(TAG, "Found %d video quality levels: %s", qualities.size(), qualities);
            }
            return qualities;
        }
    }

    @Override
    public long getDVRWindowSize() {
        return 0;
    }

    @Override
    public long getStartTimestamp() {
        return 0;
    }

    @Override
    public int getTimeScale() {
        return 0;
    }
}
