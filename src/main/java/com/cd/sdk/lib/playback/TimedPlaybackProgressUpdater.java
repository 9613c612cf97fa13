/*
 * Reports the playback position to the listener about once per second while the player is playing.
 * postProgressSecond posts this Runnable to the handler with a 1000 ms delay, unless a post is
 * already pending as tracked by progressScheduled. Each run reports the position, clears the flag
 * and posts itself again, until the player leaves PLAYING or updates are disabled. After release,
 * run returns at once.
 */
package com.cd.sdk.lib.playback;

import android.os.Handler;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class TimedPlaybackProgressUpdater implements Runnable {

    private IMediaPlayer mediaPlayer;
    private PlaybackEventListener listener;
    private Handler handler;
    private boolean disableProgressUpdates;
    private AtomicBoolean progressScheduled = new AtomicBoolean();

    public TimedPlaybackProgressUpdater(IMediaPlayer mediaPlayer,
                                        PlaybackEventListener listener,
                                        Handler handler,
                                        boolean pauseSavePositionAtZeroSeconds,
                                        boolean disableProgressUpdates) {
        this.disableProgressUpdates = false;

        this.mediaPlayer = mediaPlayer;
        this.listener = listener;
        this.handler = handler;
        this.disableProgressUpdates = disableProgressUpdates;

        progressScheduled = new AtomicBoolean();
    }

    @Override
    public void run() {
        if (mediaPlayer == null) {
            return;
        }

        // Clearing the flag when not playing lets a later postProgressSecond call restart the
        // loop.
        if (mediaPlayer.getPlayerState() != IMediaPlayer.PlayerState.PLAYING.getValue()) {
            progressScheduled.set(false);
            return;
        }


        if (!disableProgressUpdates && listener != null) {
            listener.onPlaybackProgress(mediaPlayer.getPlaybackPositionSeconds());
            // The flag must be cleared before reposting, or postProgressSecond would see a pending
            // post and end the loop.
            progressScheduled.set(false);
            postProgressSecond();
        } else {
            progressScheduled.set(false);
        }

    }

    public synchronized void postProgressSecond() {
        if (progressScheduled.get()) {
            return;
        }
        handler.postDelayed(this, 1000);
        progressScheduled.set(true);
    }


    public synchronized void release() {
        mediaPlayer = null;
        listener = null;
        handler = null;
    }
}
