// Stand-in for the agent's rendering pipeline (ExoPlayerMediaPlayer on the agent's renamed
// ExoPlayer 2.0 fork and the native decryptor, neither of which is in this tree). It decodes and
// draws nothing: it keeps the player's states, a playback clock over the content's duration, and
// hands out the subtitles of the selected track as the clock passes them. Callbacks run on the
// main looper.
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.manifest.SubtitleManager;
import com.obmelia.drmagent.v2.mediaplayer.CodecCounters;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.util.List;

public class StandInMediaPlayer implements MediaPlayer {

    private enum State { IDLE, PREPARING, PREPARED, STARTED, PAUSED, STOPPED, COMPLETED, RELEASED }

    /**
     * Subtitles and the end of the content are checked only on this 100 ms tick, so a cue change
     * or completion is reported up to one tick after the clock passes it.
     */
    private static final long TICK_MS = 100;

    private final DRMContentImpl content;
    private final SubtitleManager subtitles;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private State state = State.IDLE;
    private long basePositionMs;
    private long startedAt;
    private boolean renderingStarted;
    private boolean looping;
    private int audioSessionId;
    private Subtitle shownSubtitle;

    private OnCompletionListener onCompletion;
    /**
     * These two listeners are stored but never called: this player reports no buffering progress
     * and no errors.
     */
    private OnBufferingUpdateListener onBufferingUpdate;
    private OnErrorListener onError;
    private OnInfoListener onInfo;
    private OnPreparedListener onPrepared;
    private OnSeekCompleteListener onSeekComplete;
    private OnTimedTextListener onTimedText;
    private OnVideoSizeChangedListener onVideoSizeChanged;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != State.STARTED) {
                return;
            }
            long position = getCurrentPosition();
            deliverSubtitleAt(position);
            if (content.getDuration() > 0 && position >= content.getDuration()) {
                if (looping) {
                    basePositionMs = 0;
                    startedAt = SystemClock.uptimeMillis();
                } else {
                    basePositionMs = content.getDuration();
                    state = State.COMPLETED;
                    if (onCompletion != null) {
                        onCompletion.onCompletion(StandInMediaPlayer.this);
                    }
                    return;
                }
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public StandInMediaPlayer(DRMContentImpl content, SubtitleManager subtitles) {
        this.content = content;
        this.subtitles = subtitles;
    }

    private void check(boolean allowed, String operation) {
        if (!allowed) {
            throw new IllegalStateException(operation + " in state " + state);
        }
    }

    private void deliverSubtitleAt(long position) {
        DRMContent.SubtitleTrack track = content.getSubtitleTrack();
        Subtitle subtitle = track == DRMContent.NO_SUBTITLE_TRACK ? null : subtitles.getSubtitleAt(track, position);
        if (subtitle != shownSubtitle) {
            shownSubtitle = subtitle;
            if (onTimedText != null) {
                onTimedText.onSubtitle(this, subtitle != null ? subtitle : Subtitle.NO_SUBTITLE);
            }
        }
    }

    @Override
    public void prepareAsync() {
        check(state == State.IDLE || state == State.STOPPED, "prepareAsync");
        state = State.PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != State.PREPARING) {
                    return;
                }
                state = State.PREPARED;
                if (onPrepared != null) {
                    onPrepared.onPrepared(StandInMediaPlayer.this);
                }
                if (onVideoSizeChanged != null) {
                    onVideoSizeChanged.onVideoSizeChanged(StandInMediaPlayer.this, getVideoWidth(), getVideoHeight());
                }
            }
        });
    }

    @Override
    public void prepare() {
        check(state == State.IDLE || state == State.STOPPED, "prepare");
        state = State.PREPARED;
    }

    @Override
    public void start() {
        check(state == State.PREPARED || state == State.PAUSED || state == State.STARTED || state == State.COMPLETED, "start");
        if (state == State.STARTED) {
            return;
        }
        if (state == State.COMPLETED) {
            basePositionMs = 0;
        }
        state = State.STARTED;
        startedAt = SystemClock.uptimeMillis();
        if (!renderingStarted) {
            renderingStarted = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (onInfo != null) {
                        onInfo.onInfo(StandInMediaPlayer.this, OnInfoEventType.MEDIA_INFO_VIDEO_RENDERING_START, null);
                    }
                }
            });
        }
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
    }

    @Override
    public void pause() {
        check(state == State.STARTED || state == State.PAUSED, "pause");
        basePositionMs = getCurrentPosition();
        state = State.PAUSED;
        handler.removeCallbacks(tick);
    }

    @Override
    public void stop() {
        check(state != State.IDLE && state != State.RELEASED, "stop");
        basePositionMs = getCurrentPosition();
        state = State.STOPPED;
        handler.removeCallbacks(tick);
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = State.IDLE;
        basePositionMs = 0;
        renderingStarted = false;
        shownSubtitle = null;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        state = State.RELEASED;
    }

    @Override
    public void seekTo(long msec) {
        check(state == State.PREPARED || state == State.STARTED || state == State.PAUSED || state == State.COMPLETED, "seekTo");
        long duration = content.getDuration();
        // The seek is clamped to the range from 0 to the duration, so a 90000 ms seek in 60000 ms
        // content lands at 60000. It completes on the next main-loop pass without loading
        // anything.
        basePositionMs = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        startedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onSeekComplete != null) {
                    onSeekComplete.onSeekComplete(StandInMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (state != State.STARTED) {
            return basePositionMs;
        }
        // The position is wall time on the uptime clock since the last start, with no buffering or
        // decoding behind it. For example, a base of 5000 ms plus 1200 ms since start gives 6200,
        // capped at the duration when one is known.
        long position = basePositionMs + SystemClock.uptimeMillis() - startedAt;
        return content.getDuration() > 0 ? Math.min(position, content.getDuration()) : position;
    }

    @Override
    public long getDuration() {
        return content.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return state == State.STARTED;
    }

    @Override
    public int getVideoHeight() {
        // The size is read from the first selected video quality level, not from decoded frames.
        return content.getSelectedVideoQualityLevels().get(0).mHeight;
    }

    @Override
    public int getVideoWidth() {
        return content.getSelectedVideoQualityLevels().get(0).mWidth;
    }

    @Override
    public void setAudioTrack(DRMContent.AudioTrack track) {
        content.setAudioTrack(track);
    }

    @Override
    public void setAudioTrack(DRMContent.AudioTrack track, DRMContent.AudioQualityLevel qualityLevel) {
        // The quality level argument is ignored; only the track reaches the content.
        content.setAudioTrack(track);
    }

    @Override
    public void setSubtitleTrack(DRMContent.SubtitleTrack track) {
        content.setSubtitleTrack(track);
        if (state == State.STARTED || state == State.PAUSED) {
            deliverSubtitleAt(getCurrentPosition());
        }
    }

    @Override
    public DRMContent.SubtitleTrack getSubtitleTrack() {
        return content.getSubtitleTrack();
    }

    @Override
    public DRMContent.AudioTrack getAudioTrack() {
        return content.getAudioTrack();
    }

    @Override
    public List<DRMContent.AudioTrack> getAudioTracks() {
        return content.getAudioTracks();
    }

    @Override
    public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
        return content.getSubtitleTracks();
    }

    @Override
    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
        return content.getVideoQualityLevels();
    }

    @Override
    public DRMContent.AudioQualityLevel getAudioQualityLevel() {
        return content.getAudioQualityLevel();
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) { onCompletion = listener; }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) { onBufferingUpdate = listener; }

    @Override
    public void setOnErrorListener(OnErrorListener listener) { onError = listener; }

    @Override
    public void setOnInfoListener(OnInfoListener listener) { onInfo = listener; }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) { onPrepared = listener; }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) { onSeekComplete = listener; }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) { onTimedText = listener; }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) { onVideoSizeChanged = listener; }

    @Override
    public void attachAuxEffect(int effectId) { }

    @Override
    public void setDisplay(SurfaceHolder sh) { }

    @Override
    public void setSurface(Surface surface) { }

    @Override
    public int getAudioSessionId() { return audioSessionId; }

    @Override
    public void setAudioSessionId(int sessionId) { audioSessionId = sessionId; }

    @Override
    public void setAuxEffectSendLevel(float level) { }

    @Override
    public boolean isLooping() { return looping; }

    @Override
    public void setLooping(boolean looping) { this.looping = looping; }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) { }

    @Override
    public void setVideoScalingMode(int mode) { }

    @Override
    public void setVolume(float leftVolume, float rightVolume) { }

    @Override
    public void setWakeMode(Context context, int mode) { }

    @Override
    public void updateCodecCounters(CodecCounters codecCounters) { }

    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public Object retrieveMediaPlayer() { return this; }

    @Override
    public void setupClosedCaptionTrack(int trackId, boolean isForced) { }
}
