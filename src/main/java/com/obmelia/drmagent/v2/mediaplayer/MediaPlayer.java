/*
 * Declares the player contract: lifecycle calls, registration of one listener per kind of event,
 * and selection and listing of audio, subtitle and quality tracks taken from a DRMContent. Errors
 * and info are reported as enum kinds with an untyped extra object, not as integer codes, and
 * subtitles arrive through their own listener as parsed Subtitle objects rather than raw text.
 */
package com.obmelia.drmagent.v2.mediaplayer;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.subtitles.Subtitle;

import java.io.IOException;
import java.util.List;

/**
 * The player a content hands out; shaped like android.media.MediaPlayer, with the content's
 * tracks. Positions are milliseconds.
 */
public interface MediaPlayer {

    /**
     * Error kinds handed to OnErrorListener.onError; the extra argument is an Object, so listeners
     * must check its type before use.
     */
    enum OnErrorEventType {
        MEDIA_ERROR_IO, MEDIA_ERROR_TIMED_OUT, MEDIA_ERROR_INTERNAL, MEDIA_ERROR_UNKNOWN
    }

    /**
     * Info kinds handed to OnInfoListener.onInfo, covering rendering start, buffering, bandwidth,
     * seekability and video quality changes.
     */
    enum OnInfoEventType {
        MEDIA_INFO_VIDEO_RENDERING_START, MEDIA_INFO_BUFFERING_START, MEDIA_INFO_BUFFERING_END, MEDIA_INFO_BANDWIDTH,
        MEDIA_INFO_NOT_SEEKABLE, MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE, MEDIA_INFO_VIDEO_TRACK_LAGGING
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    interface OnErrorListener {
        boolean onError(MediaPlayer mp, OnErrorEventType what, Object extra);
    }

    interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, OnInfoEventType what, Object extra);
    }

    interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    /**
     * Receives Subtitle objects, each holding an Interval in ms and a list of styled
     * TextFragments.
     */
    interface OnTimedTextListener {
        void onSubtitle(MediaPlayer mp, Subtitle subtitle);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(MediaPlayer mp, int width, int height);
    }

    void attachAuxEffect(int effectId);

    void setDisplay(SurfaceHolder sh);

    void setSurface(Surface surface);

    int getAudioSessionId();

    void setAudioSessionId(int sessionId);

    void setAuxEffectSendLevel(float level);

    /**
     * Returns a long, unlike the platform player's int, so positions and durations in ms are not
     * limited to int range.
     */
    long getCurrentPosition();

    long getDuration();

    int getVideoHeight();

    int getVideoWidth();

    boolean isLooping();

    boolean isPlaying();

    void pause();

    void prepare() throws IOException;

    void prepareAsync();

    void release();

    void reset();

    void seekTo(long msec);

    void setAudioTrack(DRMContent.AudioTrack track);

    /**
     * Overload that also names an AudioQualityLevel of the chosen track.
     */
    void setAudioTrack(DRMContent.AudioTrack track, DRMContent.AudioQualityLevel qualityLevel);

    void setSubtitleTrack(DRMContent.SubtitleTrack track);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnTimedTextListener(OnTimedTextListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setVideoScalingMode(int mode);

    void setVolume(float leftVolume, float rightVolume);

    void setLooping(boolean looping);

    void setWakeMode(Context context, int mode);

    void start();

    void stop();

    /**
     * The caller owns the CodecCounters object and passes it in to be filled; no new object is
     * returned.
     */
    void updateCodecCounters(CodecCounters codecCounters);

    void setNextMediaPlayer(MediaPlayer next);

    Object retrieveMediaPlayer();

    void setupClosedCaptionTrack(int trackId, boolean isForced);

    DRMContent.SubtitleTrack getSubtitleTrack();

    DRMContent.AudioTrack getAudioTrack();

    List<DRMContent.AudioTrack> getAudioTracks();

    List<DRMContent.SubtitleTrack> getSubtitleTracks();

    List<DRMContent.VideoQualityLevel> getVideoQualityLevels();

    DRMContent.AudioQualityLevel getAudioQualityLevel();
}
