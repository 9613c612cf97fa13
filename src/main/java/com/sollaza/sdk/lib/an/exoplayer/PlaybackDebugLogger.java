/*
 * Logs each callback it gets from the player, its renderers, media sources and DRM session manager
 * through SdkLog, and changes no playback state. State changes and DRM key loads go at INFO, load
 * errors at WARNING, player and DRM errors at SEVERE with their exceptions, and the rest at FINE.
 * On a track change it ignores the arguments it is given and walks the track selector's current
 * mapping instead.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * Logs what the player, its renderers, its media sources and its DRM session manager report:
 * states and errors at INFO and above, loads, formats and the mapped tracks at FINE.
 */
public class PlaybackDebugLogger implements ExoPlayer.EventListener, AudioRendererEventListener, VideoRendererEventListener,
        MetadataRenderer.Output, AdaptiveMediaSourceEventListener, ExtractorMediaSource.EventListener,
        DefaultDrmSessionManager.EventListener
{
    /**
     * Names indexed by the player's state constant; index 0 is the fallback for any value that has
     * no name.
     */
    private static final String[] STATES = {"?", "IDLE", "BUFFERING", "READY", "ENDED"};

    /**
     * Read only in onTracksChanged; a null selector would make that callback throw.
     */
    private final MappingTrackSelector trackSelector;

    public PlaybackDebugLogger(MappingTrackSelector trackSelector)
    {
        this.trackSelector = trackSelector;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest)
    {
        // A null timeline logs "null" as the duration instead of throwing.
        SdkLog.getLogger().log(Level.FINE, "Timeline changed, duration us: " + (timeline != null ? timeline.getDurationUs() : null));
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
    {
        // Null until the selector has mapped tracks for the current media.
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null)
        {
            SdkLog.getLogger().log(Level.FINE, "Tracks changed: no mapped tracks");
            return;
        }
        // One line per track with its format and the renderer's support for it; for example, 2
        // renderers each with 1 group of 3 tracks log 6 lines.
        for (int renderer = 0; renderer < info.length; renderer++)
        {
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int group = 0; group < groups.length; group++)
            {
                for (int track = 0; track < groups.get(group).length; track++)
                {
                    SdkLog.getLogger().log(Level.FINE, "Renderer " + renderer + " group " + group + " track " + track + ": "
                            + groups.get(group).getFormat(track) + " support " + info.getTrackFormatSupport(renderer, group, track));
                }
            }
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading)
    {
        SdkLog.getLogger().log(Level.FINE, "Loading: " + isLoading);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
    {
        // Bounds-checked lookup: state 3 logs READY, while 0, a negative value or 7 logs "?".
        String state = playbackState > 0 && playbackState < STATES.length ? STATES[playbackState] : STATES[0];
        SdkLog.getLogger().log(Level.INFO, "Player state: " + state + ", play when ready: " + playWhenReady);
    }

    @Override
    public void onRepeatModeChanged(int repeatMode)
    {
        // Logged as the raw number, not a name.
        SdkLog.getLogger().log(Level.FINE, "Repeat mode: " + repeatMode);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error)
    {
        // The exception is passed to the logger so its stack trace is kept.
        SdkLog.getLogger().log(Level.SEVERE, "Player error", error);
    }

    @Override
    public void onPositionDiscontinuity()
    {
        SdkLog.getLogger().log(Level.FINE, "Position discontinuity");
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters)
    {
        // The new parameters themselves are not logged.
        SdkLog.getLogger().log(Level.FINE, "Playback parameters changed");
    }

    @Override
    public void onAudioInputFormatChanged(Format format)
    {
        SdkLog.getLogger().log(Level.FINE, "Audio format: " + format);
    }

    @Override
    public void onVideoInputFormatChanged(Format format)
    {
        SdkLog.getLogger().log(Level.FINE, "Video format: " + format);
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        // Rotation and pixel ratio are not logged.
        SdkLog.getLogger().log(Level.FINE, "Video size: " + width + "x" + height);
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, long bytesLoaded)
    {
        // The DataSpec's uri is read without a null check.
        SdkLog.getLogger().log(Level.FINE, "Loaded " + bytesLoaded + " bytes of " + dataSpec.uri);
    }

    @Override
    public void onLoadError(DataSpec dataSpec, IOException error)
    {
        SdkLog.getLogger().log(Level.WARNING, "Load error for " + dataSpec.uri, error);
    }

    @Override
    public void onLoadError(IOException error)
    {
        // This overload gets no DataSpec, so the failing URI is not logged.
        SdkLog.getLogger().log(Level.WARNING, "Load error", error);
    }

    @Override
    public void onDrmKeysLoaded()
    {
        SdkLog.getLogger().log(Level.INFO, "DRM keys loaded");
    }

    @Override
    public void onDrmSessionManagerError(Exception e)
    {
        // Logged with the exception so its cause and stack trace are kept.
        SdkLog.getLogger().log(Level.SEVERE, "DRM session manager error", e);
    }
}
