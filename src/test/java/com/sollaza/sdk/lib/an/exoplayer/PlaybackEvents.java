/*
 * Each callback adds a short tag to calls; errors become "error <type> <param>" and size changes
 * become "size WxH". Progress bookmarks go to progress, and the latest content info and shown cue
 * text replace info and caption. Copy-on-write lists and volatile fields let the condition lambdas
 * read values that other threads write.
 */
package com.sollaza.sdk.lib.an.exoplayer;

import static org.junit.Assert.assertTrue;

import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextRenderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import server.RunningBackend;

/**
 * What a player told the app during a test: its callbacks, the progress it reported and the
 * captions it showed.
 */
public class PlaybackEvents extends PlaybackEventListener implements TextRenderer.Output {

    public final List<String> calls = new CopyOnWriteArrayList<>();
    public final List<Long> progress = new CopyOnWriteArrayList<>();
    public volatile MediaPlaybackInfo info;
    public volatile String caption = "";

    /** Runs the main looper (the player's loading thread posts to it) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // Fails with "timed out" when runUntil returns false, that is, when the condition is not
        // met within its limit of 20.
        assertTrue("timed out", RunningBackend.runUntil(20, condition));
    }

    @Override
    public void onCues(List<Cue> cues) {
        // Keeps the first cue's text only; an empty cue list sets "", which the tests read as no
        // caption shown.
        caption = cues.isEmpty() ? "" : cues.get(0).text.toString();
    }

    @Override public void onSeekComplete() { calls.add("seekComplete"); }
    @Override public void onBufferingBegin() { calls.add("bufferingBegin"); }
    @Override public void onBufferingEnd() { calls.add("bufferingEnd"); }
    @Override public void onPlaybackStopped() { calls.add("stopped"); }
    @Override public void onInitializingPlayback() { calls.add("initializing"); }
    @Override public void onPlaybackStarted() { calls.add("started"); }
    @Override public void onPlaybackContentInformationAvailable(MediaPlaybackInfo playbackInfo) { info = playbackInfo; }
    @Override public void onEndOfContent() { calls.add("end"); }
    @Override public void onBeforePlaybackStopped() { calls.add("beforeStopped"); }
    /**
     * Stores the bookmark as given; AscExoPlayerTest reads these values as seconds.
     */
    @Override public void onPlaybackProgress(long bookmark) { progress.add(bookmark); }
    @Override public void onVideoSizeChanged(int width, int height, float ratio) { calls.add("size " + width + "x" + height); }
    @Override public void onError(PlaybackErrorType errType, Object param) { calls.add("error " + errType + " " + param); }
    @Override public void onPlayerReleased() { calls.add("released"); }
}
