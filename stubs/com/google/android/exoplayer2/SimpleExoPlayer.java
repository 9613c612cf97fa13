// Stand-in for ExoPlayer 2.5's SimpleExoPlayer: a player engine that decodes and renders nothing. It loads the
// source's manifest and first media on a loading thread, selects tracks, goes idle -> buffering -> ready -> ended,
// advances its position with SystemClock while playing, and calls the listeners registered with it.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceView;
import android.view.TextureView;

import com.google.android.exoplayer2.audio.AudioRendererEventListener;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.metadata.MetadataRenderer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.text.TextRenderer;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    public interface VideoListener {

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

        void onRenderedFirstFrame();
    }

    private final Handler handler;
    private final TrackSelector trackSelector;
    private final DrmSessionManager<FrameworkMediaCrypto> drmSessionManager;
    private final RendererCapabilities[] renderers;
    private final TextRenderer textRenderer;
    private final CopyOnWriteArraySet<Player.EventListener> listeners = new CopyOnWriteArraySet<>();

    private VideoListener videoListener;
    private VideoRendererEventListener videoDebugListener;
    private AudioRendererEventListener audioDebugListener;
    private Object videoSurface;

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private boolean isLoading;
    /** Position at positionBaseMs (elapsed realtime); it advances from there while playing. */
    private long positionMs;
    private long positionBaseMs;
    /** Bumped on each prepare, stop and release so that stale loader results are dropped. */
    private int generation;
    private MediaSource mediaSource;
    private Timeline timeline;
    private TrackGroupArray trackGroups = TrackGroupArray.EMPTY;
    private TrackSelection[] selections;
    private boolean renderedFirstFrame;
    private final List<DrmSession<FrameworkMediaCrypto>> drmSessions = new ArrayList<>();

    private final Runnable textUpdate = new Runnable() {
        @Override
        public void run() {
            updateText();
        }
    };

    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            freezePosition();
            long durationMs = getDuration();
            if (playbackState == STATE_READY && durationMs != C.TIME_UNSET && positionMs >= durationMs) {
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    protected SimpleExoPlayer(Context context, TrackSelector trackSelector, LoadControl loadControl,
            DrmSessionManager<FrameworkMediaCrypto> drmSessionManager) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        this.handler = new Handler(looper);
        this.trackSelector = trackSelector;
        this.drmSessionManager = drmSessionManager;
        this.textRenderer = new TextRenderer(null, looper);
        this.renderers = new RendererCapabilities[] {
                new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, 5000, drmSessionManager, false, handler, null, 50),
                new MediaCodecAudioRenderer(MediaCodecSelector.DEFAULT, drmSessionManager, true, handler, null, null),
                textRenderer,
                new MetadataRenderer()
        };
        trackSelector.init(new TrackSelector.InvalidationListener() {
            @Override
            public void onTrackSelectionsInvalidated() {
                if (mediaSource != null && timeline != null) {
                    selectTracks();
                }
            }
        });
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    public void setVideoDebugListener(VideoRendererEventListener listener) {
        videoDebugListener = listener;
    }

    public void setAudioDebugListener(AudioRendererEventListener listener) {
        audioDebugListener = listener;
    }

    /** Accepted and not called: the stand-in demuxes no media, so it finds no metadata. */
    public void setMetadataOutput(MetadataRenderer.Output output) {
    }

    public void setTextOutput(TextRenderer.Output output) {
        textRenderer.setOutput(output);
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        videoSurface = surfaceView;
    }

    public void setVideoTextureView(TextureView textureView) {
        videoSurface = textureView;
    }

    @Override
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        freezePosition();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public int getRendererType(int index) {
        return renderers[index].getTrackType();
    }

    @Override
    public long getDuration() {
        return timeline == null ? C.TIME_UNSET : C.usToMs(timeline.getDurationUs());
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (isPlaying()) {
            position += SystemClock.elapsedRealtime() - positionBaseMs;
        }
        long durationMs = getDuration();
        return durationMs == C.TIME_UNSET ? position : Math.min(position, durationMs);
    }

    private boolean isPlaying() {
        return playbackState == STATE_READY && playWhenReady;
    }

    private void freezePosition() {
        positionMs = getCurrentPosition();
        positionBaseMs = SystemClock.elapsedRealtime();
    }

    /** Schedules the end of the media, and shows the captions for the position now. */
    private void scheduleEnd() {
        handler.removeCallbacks(endOfMedia);
        long durationMs = getDuration();
        if (isPlaying() && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endOfMedia, Math.max(0, durationMs - getCurrentPosition()));
        }
        updateText();
    }

    private void updateText() {
        handler.removeCallbacks(textUpdate);
        if (playbackState != STATE_READY && playbackState != STATE_ENDED) {
            return;
        }
        long next = textRenderer.render(getCurrentPosition());
        if (next >= 0 && isPlaying()) {
            handler.postDelayed(textUpdate, next);
        }
    }

    private void setState(int state) {
        if (playbackState == state) {
            return;
        }
        freezePosition();
        playbackState = state;
        scheduleEnd();
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void setLoading(boolean loading) {
        if (isLoading != loading) {
            isLoading = loading;
            for (Player.EventListener listener : listeners) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    @Override
    public void prepare(final MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        releaseSource();
        if (resetPosition) {
            positionMs = 0;
        }
        // Clearing the timeline, track groups and selections here calls no listener, whereas
        // ExoPlayer's prepare with resetState reports the emptied timeline and tracks through
        // onTimelineChanged and onTracksChanged.
        if (resetState) {
            timeline = null;
            trackGroups = TrackGroupArray.EMPTY;
            selections = null;
        }
        this.mediaSource = mediaSource;
        final int preparing = ++generation;
        renderedFirstFrame = false;
        setState(STATE_BUFFERING);
        setLoading(true);
        load(preparing, new Loading() {
            @Override
            public void run() throws IOException {
                mediaSource.prepareSource();
            }
        }, new Runnable() {
            @Override
            public void run() {
                onSourcePrepared(preparing);
            }
        });
    }

    private void onSourcePrepared(final int preparing) {
        timeline = mediaSource.getTimeline();
        trackGroups = mediaSource.getTrackGroups();
        for (Player.EventListener listener : listeners) {
            listener.onTimelineChanged(timeline, mediaSource.getManifest());
        }
        if (!selectTracks()) {
            return;
        }
        final TrackSelection[] selected = selections;
        final List<Format> formats = selectedFormats(selected);
        for (int i = 0; i < selected.length; i++) {
            if (selected[i] != null && selected[i].getSelectedFormat().drmInitData != null && drmSessionManager == null) {
                fail(ExoPlaybackException.createForRenderer(new IllegalStateException("Media requires a DrmSessionManager"), i));
                return;
            }
        }
        final Looper looper = handler.getLooper();
        load(preparing, new Loading() {
            @Override
            public void run() throws IOException, ExoPlaybackException {
                for (int i = 0; i < selected.length; i++) {
                    DrmInitData drmInitData = selected[i] == null ? null : selected[i].getSelectedFormat().drmInitData;
                    if (drmInitData != null) {
                        DrmSession<FrameworkMediaCrypto> session = drmSessionManager.acquireSession(looper, drmInitData);
                        drmSessions.add(session);
                        if (session.getState() == DrmSession.STATE_ERROR) {
                            throw ExoPlaybackException.createForRenderer(session.getError(), i);
                        }
                    }
                }
                mediaSource.loadSelectedMedia(formats);
            }
        }, new Runnable() {
            @Override
            public void run() {
                onMediaLoaded();
            }
        });
    }

    private void onMediaLoaded() {
        // Loading is reported as finished once the first media is in, and it never restarts for
        // this source, whereas ExoPlayer keeps loading ahead during playback and reports each
        // start and stop through onLoadingChanged.
        setLoading(false);
        setState(STATE_READY);
        Format video = null;
        for (int i = 0; i < selections.length; i++) {
            if (selections[i] == null) {
                continue;
            }
            Format format = selections[i].getSelectedFormat();
            if (renderers[i].getTrackType() == C.TRACK_TYPE_VIDEO) {
                video = format;
                // The debug listeners hear only of input formats here and, for video, of the size
                // below; ExoPlayer's renderers also report enabling, decoder initialisation,
                // dropped frames or underruns, and disabling, none of which this stub calls.
                if (videoDebugListener != null) {
                    videoDebugListener.onVideoInputFormatChanged(format);
                }
            } else if (renderers[i].getTrackType() == C.TRACK_TYPE_AUDIO && audioDebugListener != null) {
                audioDebugListener.onAudioInputFormatChanged(format);
            }
        }
        if (video != null && video.width != Format.NO_VALUE && video.height != Format.NO_VALUE) {
            if (videoListener != null) {
                // Rotation is always reported as 0 and the pixel ratio as 1f, whereas ExoPlayer
                // passes the values that the video format carries.
                videoListener.onVideoSizeChanged(video.width, video.height, 0, 1f);
            }
            if (videoDebugListener != null) {
                videoDebugListener.onVideoSizeChanged(video.width, video.height, 0, 1f);
            }
        }
        // The first frame is reported only here, at most once per prepare, and only if a surface
        // or texture view was already set; a surface set afterwards never triggers it, unlike
        // ExoPlayer, which reports the first frame drawn onto whichever surface is attached.
        if (video != null && videoSurface != null && !renderedFirstFrame) {
            renderedFirstFrame = true;
            if (videoListener != null) {
                videoListener.onRenderedFirstFrame();
            }
        }
    }

    /**
     * Asks the selector for tracks and tells the listeners; false (with the player failed) if it threw.
     */
    private boolean selectTracks() {
        try {
            selections = trackSelector.selectTracks(renderers, trackGroups);
        } catch (ExoPlaybackException e) {
            fail(e);
            return false;
        }
        Format text = selections[2] == null ? null : selections[2].getSelectedFormat();
        textRenderer.onTrackSelected(text, text == null ? null : mediaSource.getSampleData(text));
        updateText();
        TrackSelectionArray array = new TrackSelectionArray(selections);
        for (Player.EventListener listener : listeners) {
            listener.onTracksChanged(trackGroups, array);
        }
        return true;
    }

    private static List<Format> selectedFormats(TrackSelection[] selections) {
        List<Format> formats = new ArrayList<>();
        for (TrackSelection selection : selections) {
            if (selection != null) {
                formats.add(selection.getSelectedFormat());
            }
        }
        return formats;
    }

    private interface Loading {

        void run() throws IOException, ExoPlaybackException;
    }

    /**
     * Runs the loading off the player's thread, then runs done (or fails the player) on it, unless
     * the player was prepared again, stopped or released in between.
     */
    private void load(final int loadingGeneration, final Loading loading, final Runnable done) {
        new Thread("ExoPlayerStandIn:Loader") {
            @Override
            public void run() {
                ExoPlaybackException error = null;
                try {
                    loading.run();
                } catch (IOException e) {
                    error = ExoPlaybackException.createForSource(e);
                } catch (ExoPlaybackException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = ExoPlaybackException.createForUnexpected(e);
                }
                final ExoPlaybackException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingGeneration != generation) {
                            return;
                        }
                        if (failure != null) {
                            fail(failure);
                        } else {
                            done.run();
                        }
                    }
                });
            }
        }.start();
    }

    private void fail(ExoPlaybackException error) {
        generation++;
        setLoading(false);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
        setState(STATE_IDLE);
    }

    @Override
    public void seekTo(long positionMs) {
        long durationMs = getDuration();
        this.positionMs = durationMs == C.TIME_UNSET ? Math.max(0, positionMs) : Math.max(0, Math.min(positionMs, durationMs));
        this.positionBaseMs = SystemClock.elapsedRealtime();
        if (playbackState == STATE_IDLE || mediaSource == null) {
            return;
        }
        for (Player.EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
        if (playbackState == STATE_READY || playbackState == STATE_ENDED) {
            setState(STATE_BUFFERING);
            final int seeking = generation;
            // A seek from ready or ended goes back to ready on the next message without loading
            // anything, whereas ExoPlayer buffers media for the new position before it is ready
            // again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (seeking == generation && playbackState == STATE_BUFFERING) {
                        setState(STATE_READY);
                    }
                }
            });
        } else {
            scheduleEnd();
        }
    }

    @Override
    public void stop() {
        releaseSource();
        setLoading(false);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        releaseSource();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        playbackState = STATE_IDLE;
        videoListener = null;
        textRenderer.setOutput(null);
    }

    private void releaseSource() {
        generation++;
        handler.removeCallbacks(endOfMedia);
        handler.removeCallbacks(textUpdate);
        textRenderer.onTrackSelected(null, null);
        textRenderer.render(0);
        freezePosition();
        if (mediaSource != null) {
            mediaSource.releaseSource();
        }
        for (DrmSession<FrameworkMediaCrypto> session : drmSessions) {
            drmSessionManager.releaseSession(session);
        }
        drmSessions.clear();
    }
}
