/*
 * Wraps one ExoPlayer for one DRM content item and turns player, renderer, loader, DRM and text
 * callbacks into the narrower listener interfaces declared below. Preparation has two phases:
 * prepare marks the status as preparing and asks the PlayerHost to build renderers and a media
 * source. The host answers through a cancellable PrepareRequest, whose onPrepare calls
 * startPlayback, which marks the status as prepared and calls player.prepare. Surface and
 * track-selection changes are stored in fields but sent only once prepared, because they target
 * the host's renderers. getPlaybackState merges playbackStatus with the player's own state, and
 * notifyPlaybackState tells playback listeners only when that result or the play flag changes.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.view.Surface;

import com.obmelia.android.exoplayer.DefaultLoadControl;
import com.obmelia.android.exoplayer.ExoPlaybackException;
import com.obmelia.android.exoplayer.ExoPlayer;
import com.obmelia.android.exoplayer.ExoPlayerFactory;
import com.obmelia.android.exoplayer.ExoPlayerLibraryInfo;
import com.obmelia.android.exoplayer.Format;
import com.obmelia.android.exoplayer.Renderer;
import com.obmelia.android.exoplayer.Timeline;
import com.obmelia.android.exoplayer.audio.AudioRendererEventListener;
import com.obmelia.android.exoplayer.decoder.DecoderCounters;
import com.obmelia.android.exoplayer.drm.StreamingDrmSessionManager;
import com.obmelia.android.exoplayer.metadata.MetadataRenderer;
import com.obmelia.android.exoplayer.metadata.id3.Id3Frame;
import com.obmelia.android.exoplayer.source.AdaptiveMediaSourceEventListener;
import com.obmelia.android.exoplayer.source.ExtractorMediaSource;
import com.obmelia.android.exoplayer.source.MediaSource;
import com.obmelia.android.exoplayer.source.TrackGroup;
import com.obmelia.android.exoplayer.text.Cue;
import com.obmelia.android.exoplayer.text.TextRenderer;
import com.obmelia.android.exoplayer.trackselection.AdaptiveVideoTrackSelection;
import com.obmelia.android.exoplayer.trackselection.DefaultTrackSelector;
import com.obmelia.android.exoplayer.trackselection.MappingTrackSelector;
import com.obmelia.android.exoplayer.trackselection.TrackSelections;
import com.obmelia.android.exoplayer.trackselection.TrackSelector;
import com.obmelia.android.exoplayer.upstream.BandwidthMeter;
import com.obmelia.android.exoplayer.upstream.DataSpec;
import com.obmelia.android.exoplayer.upstream.DefaultAllocator;
import com.obmelia.android.exoplayer.upstream.LoaderErrorThrower;
import com.obmelia.android.exoplayer.video.VideoFrameReleaseTimeHelper;
import com.obmelia.android.exoplayer.video.VideoRendererEventListener;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerConfig;
import com.obmelia.drmagent.v2.mediaplayer.CodecCounters;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings({"unused"})
public final class ExoPlayerDelegate implements ExoPlayer.EventListener, AudioRendererEventListener,
        StreamingDrmSessionManager.EventListener, MetadataRenderer.Output, AdaptiveMediaSourceEventListener,
        ExtractorMediaSource.EventListener, TextRenderer.Output, TrackSelector.EventListener<MappingTrackSelector.MappedTrackInfo>,
        BandwidthMeter.EventListener, LoaderErrorThrower, VideoRendererEventListener {

    // The host supplies the bandwidth meter for every adaptive video selection, and later replies
    // to requestPrepare through the given callback.
    public interface PlayerHost {
        BandwidthMeter getBandwidthMeter();

        void requestPrepare(ExoPlayerDelegate player, PrepareCallback prepareCallback);
    }

    public interface PrepareCallback {
        void onPrepare(Renderer[] renderer, MediaSource source, boolean useDecoderCounters);
    }

    public interface PlaybackListener {
        void onVideoSizeChanged2(int width, int height);

        void onPlayerError2(Exception error);

        void onPlaybackStateChanged(boolean playWhenReady, int state);
    }

    public interface RenderListener {
        void onFirstFrameRendered();

        void onFramesDropped(int count);

        void onBandwidthSample2(long bitrate);

        void onDownstreamFormatChanged2(Format f, int reason);
    }

    public interface ErrorListener {
        void onLoadError2(IOException error);

        void onDrmError(Exception error);
    }

    public interface MetadataListener {
        void onMetadataReceived(List<Id3Frame> frames);
    }

    public interface SubtitleListener {
        void onSubtitle(Subtitle subtitle);
    }

    // A copy-on-write list lets listeners be added while a notification loop is iterating, without
    // a ConcurrentModificationException.
    private final CopyOnWriteArrayList<PlaybackListener> playbackListeners;
    // Where these come from depends on useDecoderCounters: audio counters from onAudioEnabled when
    // true, video counters from onVideoEnabled when false.
    private DecoderCounters decoderCounters;
    private RenderListener renderListener;
    private ErrorListener errorListener;
    private MetadataListener metadataListener;
    private SubtitleListener subtitleListener;
    // Non-null only between prepare and the host's reply, or until release cancels it.
    private PrepareRequest prepareRequest;

    private final PlayerHost host;
    private final Handler eventHandler;
    private ExoplayerHelper.PlayerThread playbackThread;
    @SuppressWarnings("unchecked")
    private ExoPlayer player;
    private Renderer[] renderers;
    // lastPlayWhenReady and lastReportedState hold the last values sent to playback listeners, so
    // unchanged states are not reported twice.
    private boolean lastPlayWhenReady;
    private int lastReportedState;
    // internal status: 1 = idle, 2 = preparing, 3 = prepared
    private int playbackStatus;
    private Surface surface;
    // selection per renderer (0 video, 1 audio, 2 text, 3 metadata); -1 disables the renderer
    private int[] rendererSelections;
    private boolean useDecoderCounters;
    // Makes the one-time setup in onVideoEnabled run once per delegate; nothing here resets it.
    private boolean videoEnabledReported;
    private MappingTrackSelector trackSelector;
    private int audioSessionId;
    private Renderer videoRenderer;
    private int scalingMode;
    private MediaPlayer.VideoQualityLevelEvaluator qualityEvaluator;
    private DRMContentImpl content;
    private TrackSelectionHelper trackSelectionHelper;

    public void addPlaybackListener(PlaybackListener listener) {
        this.playbackListeners.add(listener);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setRenderListener(RenderListener renderListener) {
        this.renderListener = renderListener;
    }

    public void setMetadataListener(MetadataListener metadataListener) {
        this.metadataListener = metadataListener;
    }

    public void setSubtitleListener(SubtitleListener subtitleListener) {
        this.subtitleListener = subtitleListener;
    }

    @Override
    public void onMetadata(Object metadata) {
        final MetadataListener l = metadataListener;
        @SuppressWarnings("unchecked")
        List<Id3Frame> frames = (List<Id3Frame>) metadata;
        // Metadata is forwarded only if a listener is set and slot 3 is not -1; slot 3 starts at
        // 0, so metadata is on by default.
        if (l != null && rendererSelections[3] != -1) {
            l.onMetadataReceived(frames);
        }
    }

    @Override
    public void onAudioEnabled(DecoderCounters counters) {
        if (useDecoderCounters) {
            decoderCounters = counters;
        }
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        audioSessionId = sessionId;
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters) {
    }

    @Override
    public void onAudioTrackUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        // Before the delegate is prepared, the message is skipped and startPlayback sends the
        // stored surface later.
        this.sendSurfaceMessage(false);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    public void stop() {
        this.player.stop();
    }

    public int getAudioSessionId() {
        return audioSessionId;
    }

    public void setAudioSessionId(int sessionId) {
        audioSessionId = sessionId;
    }

    public void setScalingMode(int mode) {
        scalingMode = mode;
    }

    public void setPlaybackSpeed(float speed) {
        // Sends the speed to renderers[1] asynchronously, so it needs startPlayback to have set
        // the renderers first.
        player.sendMessages(new ExoPlayer.ExoPlayerMessage(renderers[1], 5, speed));
    }

    public int getScalingMode() {
        return scalingMode;
    }

    public void clearSurface() {
        this.surface = null;
        // The blocking send makes this call return only after the player has handled the null
        // surface.
        this.sendSurfaceMessage(true);
    }

    public void setRendererSelection(int track, int selection) {
        // An unchanged selection does nothing. For track 0 a change only resends the stored
        // surface, while other tracks go through the track selector.
        if (rendererSelections[track] != selection) {
            rendererSelections[track] = selection;
            if (track == 0) {
                this.sendSurfaceMessage(false);
            } else {
                this.updateRendererSelection(track);
            }
        }
    }

    public void clearSubtitleSelection(int selection) {
        // Clears the subtitle track only if the given selection is the current one, so a clear
        // aimed at a different track has no effect.
        if (rendererSelections[2] == selection) {
            rendererSelections[2] = -1;
            this.updateRendererSelection(2);
        }
    }

    public ExoPlayerDelegate(DRMContentImpl content, Looper playbackLooper, final PlayerHost host, int minBufferMs,
            int bufferForPlaybackAfterRebufferMs, ExoplayerHelper.PlayerThread playbackThread) {
        this.content = content;
        this.host = host;
        this.playbackThread = playbackThread;
        this.eventHandler = new Handler(playbackLooper);
        // Each adaptive video selection becomes a ContentVideoTrackSelection that reads
        // qualityEvaluator when it is created, so setQualityEvaluator affects only selections made
        // afterwards.
        AdaptiveVideoTrackSelection.Factory trackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(null) {
            @Override
            public AdaptiveVideoTrackSelection createTrackSelection(TrackGroup group, int... tracks) {
                return new ContentVideoTrackSelection(
                        group,
                        tracks,
                        host.getBandwidthMeter(),
                        ExoPlayerDelegate.this.content,
                        ExoPlayerDelegate.this.qualityEvaluator);
            }
        };
        this.trackSelector = new DefaultTrackSelector(this.eventHandler, trackSelectionFactory);
        this.trackSelector.addListener(this);
        this.trackSelectionHelper = new TrackSelectionHelper(this.trackSelector, trackSelectionFactory, this);
        // The buffer uses the caller's minimum, a 30000 ms maximum, 2500 ms buffered before
        // playback starts, and the caller's threshold for restarting after a rebuffer.
        DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(true, 65536),
                minBufferMs,
                30000,
                2500L,
                bufferForPlaybackAfterRebufferMs);

        // Both settings are static, so they apply to every player in the process, not just this
        // one.
        ExoPlayerLibraryInfo.TRACE_ENABLED = DRMAgentLogger.isLoggableV();
        VideoFrameReleaseTimeHelper.setLoggingEnabled((Boolean) NativePlayerConfig.read(NativePlayerConfig.Settings.Flags.VIDEO_FRAME_LOGGING));

        this.player = ExoPlayerFactory.newInstance(this.renderers, this.trackSelector, loadControl);
        this.player.addListener(this);

        this.playbackListeners = new CopyOnWriteArrayList<>();
        // 1 is ExoPlayer's idle state, so listeners are not notified until something other than
        // idle is reported.
        this.lastReportedState = 1;
        this.playbackStatus = 1;

        this.rendererSelections = new int[4];
        // Subtitles start disabled; video, audio and metadata start at selection 0.
        this.rendererSelections[2] = -1;
        this.useDecoderCounters = false;
        this.videoEnabledReported = false;
    }

    public void prepare() {
        // A prepared player is stopped first, so the new media source replaces the old one.
        if (this.playbackStatus == 3) {
            this.player.stop();
        }

        if (this.prepareRequest != null) {
            // Cancelling makes an earlier host reply that arrives late do nothing, instead of
            // starting playback with stale renderers.
            this.prepareRequest.cancel();
        }

        // signal delegate is preparing
        this.playbackStatus = 2;
        // With status 2 getPlaybackState reports idle, so listeners hear about it only if the last
        // reported state was something else, such as ready from an earlier playback.
        notifyPlaybackState();

        // ask the host to prepare the renderers and media source
        this.prepareRequest = new PrepareRequest();
        this.host.requestPrepare(this, prepareRequest);
    }

    // Reached only through PrepareRequest.onPrepare. The status is set to 3 before the surface
    // message so sendSurfaceMessage doesn't return early, and the surface is queued before
    // player.prepare.
    void startPlayback(Renderer[] renderers, MediaSource mediaSource, boolean useDecoderCounters) {
        this.prepareRequest = null;

        this.renderers = renderers;
        this.useDecoderCounters = useDecoderCounters;
        // Renderer 0 is the target of every surface message.
        this.videoRenderer = renderers[0];

        playbackStatus = 3;
        notifyPlaybackState();

        this.sendSurfaceMessage(false);
        this.player.prepare(this.renderers, mediaSource);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Resetting to idle suppresses surface and selection messages until the next prepare.
        playbackStatus = 1;

        for (PlaybackListener listener : this.playbackListeners) {
            listener.onPlayerError2(error);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // The callback's own arguments are ignored; notifyPlaybackState reads the state again
        // through getPlaybackState so that the delegate's status is taken into account.
        notifyPlaybackState();
    }

    @Override
    public void onVideoEnabled(DecoderCounters counters) {
        if (videoEnabledReported) {
            return;
        }

        // Applies the content's chosen video quality levels before the stored renderer selections
        // are pushed.
        trackSelectionHelper.updateTrackSelection(content.getSelectedVideoQualityLevels());

        // When counters come from audio, video selection becomes -1, and the call to
        // updateRendererSelection(0) below then disables renderer 0; otherwise the video counters
        // are kept.
        if (useDecoderCounters) {
            rendererSelections[0] = -1;
        } else {
            decoderCounters = counters;
        }

        // Sends the stored video, audio and text selections now that the delegate is prepared;
        // metadata slot 3 is not sent here.
        updateRendererSelection(0);
        updateRendererSelection(1);
        updateRendererSelection(2);

        videoEnabledReported = true;
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        if (renderListener != null) {
            this.renderListener.onFramesDropped(count);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        // Only width and height are passed on; rotation and pixel aspect ratio are dropped.
        for (PlaybackListener listener : this.playbackListeners) {
            listener.onVideoSizeChanged2(width, height);
        }
    }

    @Override
    public void onVideoDisabled(DecoderCounters counters) {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        if (renderListener != null) {
            this.renderListener.onFirstFrameRendered();
        }
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrateEstimate) {
        if (renderListener != null) {
            this.renderListener.onBandwidthSample2(bitrateEstimate);
        }
    }

    @Override
    public void onDrmKeysLoaded() {
    }

    @Override
    public void onDrmSessionManagerError(Exception e) {
        if (errorListener != null) {
            errorListener.onDrmError(e);
        }
    }

    @Override
    public void onCues(List<Cue> cues) {
        // An empty cue list produces one Subtitle with no interval and null text.
        if (cues.isEmpty()) {
            if (subtitleListener != null) {
                subtitleListener.onSubtitle(new Subtitle(Interval.NO_INTERVAL, (String) null));
            }
        } else {
            // One Subtitle per cue: a SpannableStringBuilder keeps its spans, any other text
            // becomes a String, and null text gives Subtitle.NO_SUBTITLE.
            for (Cue cue : cues) {
                if (subtitleListener != null) {
                    Subtitle s = Subtitle.NO_SUBTITLE;
                    if (cue.text != null && cue.text instanceof SpannableStringBuilder) {
                        s = new Subtitle(Interval.NO_INTERVAL, (SpannableStringBuilder) cue.text);
                    } else if (cue.text != null) {
                        s = new Subtitle(Interval.NO_INTERVAL, cue.text.toString());
                    }
                    subtitleListener.onSubtitle(s);
                }
            }
        }
    }

    @Override
    public void onLoadStarted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs) {
        if (this.renderListener != null && trackFormat != null) {
            final String id = trackFormat.id;
        }
    }

    @Override
    public void onLoadCompleted(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
    }

    @Override
    public void onLoadCanceled(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded) {
    }

    @Override
    public void onLoadError(DataSpec dataSpec, int dataType, int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaStartTimeMs, long mediaEndTimeMs, long elapsedRealtimeMs, long loadDurationMs, long bytesLoaded, IOException error, boolean wasCanceled) {
    }

    @Override
    public void onLoadError(IOException error) {
        if (errorListener != null) {
            errorListener.onLoadError2(error);
        }
    }

    @Override
    public void onUpstreamDiscarded(int trackType, long mediaStartTimeMs, long mediaEndTimeMs) {
    }

    @Override
    public void onDownstreamFormatChanged(int trackType, Format trackFormat, int trackSelectionReason, Object trackSelectionData, long mediaTimeMs) {
        DRMAgentLogger.d("ExoplayerDelegate", "Downstream format changed: %d (%s)", trackType, trackFormat.id);
        if (this.renderListener == null) {
            return;
        }
        // Only track types 0 and 2 reach the render listener; all others are logged and ignored.
        if (trackType == 0 || trackType == 2) {
            this.renderListener.onDownstreamFormatChanged2(trackFormat, trackSelectionReason);
        }
    }

    @Override
    public void onTrackSelectionsChanged(TrackSelections<? extends MappingTrackSelector.MappedTrackInfo> trackSelections) {
    }

    @Override
    public void onPositionDiscontinuity() {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @SuppressWarnings("unused")
    public void seekTo(long positionMs) {
        this.player.seekTo(positionMs);
    }

    @SuppressWarnings("unused")
    public void setVolume(float volume) {
        // Volume goes to renderers[1] the same way as speed, so it also needs a completed prepare.
        this.player.sendMessages(new ExoPlayer.ExoPlayerMessage(this.renderers[1], 2, volume));
    }

    @SuppressWarnings("unused")
    public void release() {
        // Cancels first so that a host reply arriving during teardown cannot call startPlayback on
        // a released player.
        if (this.prepareRequest != null) {
            this.prepareRequest.cancel();
            this.prepareRequest = null;
        }
        this.playbackStatus = 1;
        this.surface = null;
        this.player.release();

        // release playback thread
        if (Build.VERSION.SDK_INT >= 18) {
            this.playbackThread.quitSafely();
        } else {
            this.playbackThread.quit();
        }
        this.playbackThread = null;
    }

    @SuppressWarnings("unused")
    public void copyCodecCounters(CodecCounters detectedCodecCounters) {
        // Does nothing until counters have been received. ensureUpdated runs before reading, so
        // the copied values reflect the latest decoder activity.
        if (this.decoderCounters != null) {
            this.decoderCounters.ensureUpdated();
            detectedCodecCounters.mCodecInitCount = this.decoderCounters.decoderInitCount;
            detectedCodecCounters.mCodecReleaseCount = this.decoderCounters.decoderReleaseCount;
            detectedCodecCounters.mInputBufferCount = this.decoderCounters.inputBufferCount;
            detectedCodecCounters.mRenderedOutputBufferCount = this.decoderCounters.renderedOutputBufferCount;
            detectedCodecCounters.mSkippedOutputBufferCount = this.decoderCounters.skippedOutputBufferCount;
            detectedCodecCounters.mDroppedOutputBufferCount = this.decoderCounters.droppedOutputBufferCount;
            detectedCodecCounters.mMaxConsecutiveDroppedOutputBufferCount = this.decoderCounters.maxConsecutiveDroppedOutputBufferCount;
        }
    }

    public int getPlaybackState() {
        // report idle while a prepare request is pending
        if (playbackStatus == 2) {
            return 1;
        }
        // otherwise use exoplayer's state
        int playerPlaybackState = this.player.getPlaybackState();

        if (playbackStatus == 3
                && playerPlaybackState == 1) {
            return 1;
        }
        return playerPlaybackState;
    }

    public long getCurrentPosition() {
        return this.player.getCurrentPosition();
    }

    public long getDuration() {
        return this.player.getDuration();
    }

    public int getBufferedPercentage() {
        return this.player.getBufferedPercentage();
    }

    public boolean getPlayWhenReady() {
        return this.player.getPlayWhenReady();
    }

    public Handler getEventHandler() {
        return eventHandler;
    }

    private void notifyPlaybackState() {
        // Fires when either value differs from the last report. For example, a last report of
        // (true, 2) followed by (true, 3) notifies once, and a repeated (true, 3) notifies
        // nothing.
        final boolean playWhenReady = player.getPlayWhenReady();
        final int playbackState = getPlaybackState();
        DRMAgentLogger.d("ExoplayerDelegate", "States: lastReported: %d playbackState: %d", lastReportedState, playbackState);
        if (lastPlayWhenReady != playWhenReady || lastReportedState != playbackState) {
            for (PlaybackListener listener : playbackListeners) {
                listener.onPlaybackStateChanged(playWhenReady, playbackState);
            }
            lastPlayWhenReady = playWhenReady;
            lastReportedState = playbackState;
        }
    }

    private void sendSurfaceMessage(boolean blocking) {
        // only send once prepared
        if (playbackStatus != 3) {
            return;
        }
        ExoPlayer.ExoPlayerMessage[] msgs = {
                new ExoPlayer.ExoPlayerMessage(videoRenderer, 1, surface)
        };
        if (blocking) {
            player.blockingSendMessages(msgs);
        } else {
            player.sendMessages(msgs);
        }
    }

    private void updateRendererSelection(int track) {
        // only send once prepared
        if (playbackStatus != 3) {
            return;
        }
        final int selection = rendererSelections[track];
        // -1 disables the renderer in the track selector and skips any override.
        if (selection == -1) {
            trackSelector.setRendererDisabled(track, true);
            return;
        }

        // Non-HLS content gets the override right away, without pausing.
        if (content.getDRMContentFormat() != DRMContentFormat.HTTP_LIVE_STREAMING) {
            // video keeps the default selection, other types override with the selected position
            trackSelectionHelper.overrideSelection(track, track != 0 ? Integer.valueOf(selection) : null);
            return;
        }

        // For HLS, playback is paused while the override is applied, and the previous play flag is
        // restored afterwards.
        final boolean isPlaying = player.getPlayWhenReady();

        player.setPlayWhenReady(false);

        Integer t = null;
        // Example: subtitle selection 0 without a closed-captions track gives override index 1;
        // with such a track it gives 0.
        if (track == 2) {
            boolean hasCCTrack = false;
            for (DRMContent.SubtitleTrack st : content.getSubtitleTracks()) {
                if (st.mType == DRMContent.SubtitleTrackType.CLOSED_CAPTIONS) {
                    hasCCTrack = true;
                    break;
                }
            }
            // correction of subtitle track index needed because of CC
            t = selection + (hasCCTrack ? 0 : 1);
        } else if (track != 0) {
            t = selection;
        }

        // trigger the update
        trackSelectionHelper.overrideSelection(track, t);

        // reset play when ready
        player.setPlayWhenReady(isPlaying);
    }

    public void setQualityEvaluator(MediaPlayer.VideoQualityLevelEvaluator qualityEvaluator) {
        this.qualityEvaluator = qualityEvaluator;
    }

    @Override
    public void maybeThrowError(int minRetryCount) throws IOException {
    }

    @Override
    public void maybeThrowError() throws IOException {
    }

    // Returned to the host by prepare; once cancelled, a later onPrepare is ignored and playback
    // does not start.
    private final class PrepareRequest implements PrepareCallback {

        private boolean cancelled;

        public void cancel() {
            this.cancelled = true;
        }

        @Override
        public void onPrepare(Renderer[] renderers, MediaSource mediaSource, boolean useDecoderCounters) {
            if (!this.cancelled) {
                startPlayback(renderers, mediaSource, useDecoderCounters);
            }
        }
    }
}
