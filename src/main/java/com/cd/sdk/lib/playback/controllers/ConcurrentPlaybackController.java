package com.cd.sdk.lib.playback.controllers;

import android.view.View;

import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.cd.sdk.lib.playback.interfaces.IMediaPlayerHolder;

import java.util.List;
import java.util.logging.Level;

import sdk.contentdirect.common.CDLog;
import sdk.contentdirect.common.SdkLog;

/**
 * This a playback controller layer that sits between the consumers and the IMediaPlayerHolder. Everything wanting to play something will request this one.
 * Manages concurrent requests and interfaces between PlaybackEventListener and the calling consumers listener.
 */
public class ConcurrentPlaybackController {
    private PlaybackEventListener listener;
    private Object playerContext;
    private Object displayContext;
    private View videoView;
    private final IMediaPlayerHolder playerHolder;


    private final class QueuedRequest {
        public AcquireLicenseRequest licenseRequest;
        public PlayMediaRequest playRequest;
        public List<SideloadedCaption> captions;
        public Integer initialTrack;

        public QueuedRequest(AcquireLicenseRequest licenseRequest, PlayMediaRequest playRequest, List<SideloadedCaption> captions, Integer initialTrack) {
            this.licenseRequest = licenseRequest;
            this.playRequest = playRequest;
            this.captions = captions;
            this.initialTrack = initialTrack;
        }
    }


    /**
     * This is a single slot, not a queue: a newer play() overwrites an unstarted request, so only
     * the most recent request is ever played. It is guarded by the class lock, which every
     * instance shares.
     */
    private QueuedRequest pendingRequest = null;

    private boolean cleanupPending = false;

    static {
        CDLog.makeLogTag(ConcurrentPlaybackController.class);
    }


    /*====================Start IMediaPlayer Callbacks====================*/

    public PlaybackEventListener mPlaybackEventListener = new PlaybackEventListener() {

        @Override
        public final void onPlayerReady(Object player) {
            if (listener != null) {
                listener.onPlayerReady(player);
            }
        }

        @Override
        public final void onPlayerReleased() {
            if (listener != null) {
                listener.onPlayerReleased();
            }
        }

        @Override
        public final void onError(PlaybackEventListener.PlaybackErrorType type, Object error) {
            SdkLog.getLogger().log(Level.FINE, "onError");
            // While a newer request is waiting, the error is not reported. The player is stopped,
            // and its onPlaybackStopped starts the waiting request.
            if (!cancelCurrentPlayback() && listener != null) {
                listener.onError(type, error);
            }
        }

        @Override
        public final void onPlaybackStarted() {
            SdkLog.getLogger().log(Level.FINE, "onPlaybackStarted");

            // cleanupController() ran during initialization and has already nulled the listener,
            // so the session is stopped and nothing is reported.
            if (cleanupPending) {
                stopCurrentPlayer();
            } else {
                // A play() that arrived during initialization supersedes this session. The
                // consumer never sees this start; the new request begins from onPlaybackStopped.
                if (!cancelCurrentPlayback() && listener != null) {
                    listener.onPlaybackStarted();
                }
            }
        }

        @Override
        public final void onPlaybackStopped() {
            SdkLog.getLogger().log(Level.FINE, "onPlaybackStopped");

            // Completion of a stop is where queued requests start. The consumer hears of the stop
            // only when nothing follows it.
            if (!startQueuedPlayback()) {
                SdkLog.getLogger().log(Level.FINE, "No new content to play");
                if (listener != null) {
                    listener.onPlaybackStopped();
                }
            }
        }
        @Override
        public final void onBeforePlaybackStopped(){
            if (listener != null) {
                listener.onBeforePlaybackStopped();
            }
        }

        @Override
        public final void onInitializingPlayback() {
            if (listener != null) {
                listener.onInitializingPlayback();
            }
        }

        @Override
        public final void onBufferingBegin() {
            if (listener != null) {
                listener.onBufferingBegin();
            }
        }

        @Override
        public final void onBufferingEnd() {
            if (listener != null) {
                listener.onBufferingEnd();
            }

        }

        @Override
        public final void onSeekComplete() {
            if (listener != null) {
                listener.onSeekComplete();
            }

        }

        @Override
        public final void onPlaybackContentInformationAvailable(MediaPlaybackInfo MediaPlaybackInfo) {
            if (listener != null) {
                listener.onPlaybackContentInformationAvailable(MediaPlaybackInfo);
            }

        }

        @Override
        public final void onPlaybackProgress(long currentTimeSeconds) {
            if (listener != null) {
                listener.onPlaybackProgress(currentTimeSeconds);
            }

        }

        @Override
        public final void onEndOfContent() {
            if (listener != null) {
                listener.onEndOfContent();
            }

        }

        @Override
        public final Integer getInitialAudioTrack() {
            if (listener != null) {
                return listener.getInitialAudioTrack();
            } else {
                return null;
            }
        }

        @Override
        public final Integer getInitialSubtitleTrack() {
            if (listener != null) {
                return listener.getInitialSubtitleTrack();
            } else {
                return null;
            }
        }

        @Override
        public final String getAudioTrackLanguagePreference() {
            if (listener != null) {
                return listener.getAudioTrackLanguagePreference();
            } else {
                return null;
            }
        }

        @Override
        public final void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            if (listener != null) {
                listener.onVideoSizeChanged(width, height, pixelWidthHeightRatio);
            }
        }
    };




    /*====================End IMediaPlayer Callbacks====================*/

    public ConcurrentPlaybackController(IMediaPlayerHolder playerHolder,
                                        PlaybackEventListener listener,
                                        Object playerContext,
                                        Object displayContext,
                                        View videoView) {

        this.playerHolder = playerHolder;
        this.listener = listener;
        this.playerContext = playerContext;
        this.displayContext = displayContext;
        this.videoView = videoView;
    }

    /**
     * Tries to play the the provided mediadata. If any playback is in progress it will be stopped
     */
    public void play(AcquireLicenseRequest licenseRequest, PlayMediaRequest playRequest, List<SideloadedCaption> captions, Integer initialTrack) {
        QueuedRequest queuedRequest = new QueuedRequest(licenseRequest, playRequest, captions, initialTrack);

        // Below is an attempt to enforce serial execution. Ie, the order in which the playback is requested is kept.
        synchronized (ConcurrentPlaybackController.class) {
            SdkLog.getLogger().log(Level.FINE, "Request enqueued for " + queuedRequest.playRequest.contentUrl);
            // Overwrites any request that has not started yet.
            pendingRequest = queuedRequest;
        }
        // The state checks below read the player that is current before switching, so a session
        // on a player for another format type is stopped or awaited first.

        // Attemp to kick off playback. There are 3 scenarios.
        // 1. If nothing is playing we will start playback immediately
        // 2. If a player is currently initializing we just have to wait for that to finish, and then we play whatever is in pendingRequest at that time so just return.
        // 3. If we are currently playing something, then we will have to wait until that is finished before starting playback.
        if (playerHolder.getCurrentPlayer() != null && playerHolder.getCurrentPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
            SdkLog.getLogger().log(Level.FINE, "AttemptToPlay: MediaPlayer currently playing, will stop playback session first before continuing");
            // Stop the media player, it will call onPlaybackStopped when done, and that will in turn start this queued request.
            stopCurrentPlayer();
        } else if (playerHolder.getCurrentPlayer() != null && playerHolder.getCurrentPlayer().getPlayerState() == IMediaPlayer.PlayerState.INITIALIZING.getValue()) {
            // Do nothing. It is just going to initialize the upcoming content when it finishes initializing
            SdkLog.getLogger().log(Level.FINE, "AttemptToPlay: MediaPlayer currently initializing. Will stop playback session on onPlaybackStarted, then start a new playback session");
        } else {
            SdkLog.getLogger().log(Level.FINE, "AttemptToPlay: MediaPlayer currently not initializing or playing. Will start playback");
            switchPlayerForRequest(queuedRequest);
            // Dequeued rather than using queuedRequest directly. Another play() may have replaced
            // it, and clearing the slot keeps a callback from starting the same request a second
            // time.
            QueuedRequest dequeuedRequest = dequeueRequest();
            if (dequeuedRequest != null) {
                startPlayback(dequeuedRequest);
            }
        }
    }

    public void stop() {
        stopCurrentPlayer();
    }

    private void startPlayback(QueuedRequest queuedRequest) {
        SdkLog.getLogger().log(Level.FINE, "Start playback");

        // Switched again because this may run from a player callback, after the player was chosen
        // for a different request.
        switchPlayerForRequest(queuedRequest);

        AcquireLicenseRequest licenseRequest = queuedRequest.licenseRequest;
        PlayMediaRequest playRequest = queuedRequest.playRequest;
        List<SideloadedCaption> captions = queuedRequest.captions;
        Integer initialTrack = queuedRequest.initialTrack;

        // contentFormatType is converted with getEnum, the same conversion switchPlayerForRequest
        // uses, so the format passed here matches the one the player was chosen for.
        playerHolder.getCurrentPlayer().play(licenseRequest, playRequest.contentUrl, Enums.MediaFormatType.getEnum(playRequest.contentFormatType),
                playRequest.isProtected, playRequest.startPosition != null ? playRequest.startPosition : 0, playRequest.captionTypePreference, captions,
                initialTrack);
    }

    private void stopCurrentPlayer() {
        if (playerHolder.getCurrentPlayer() != null) {
            try {
                SdkLog.getLogger().log(Level.FINE, "Stop playback");
                playerHolder.getCurrentPlayer().stop();
            } catch (IllegalArgumentException ex) {
                SdkLog.getLogger().log(Level.SEVERE, "Exception when stopping the mediaplayer" + ex.getMessage(), ex);
                //Since the player failed to stop, start the queued playback, or report playback as stopped
                if(!startQueuedPlayback()){
                    if(listener != null){
                        listener.onPlaybackStopped();
                    }
                }
            }
        }
    }

    private void switchPlayerForRequest(QueuedRequest queuedRequest) {
        // The player always reports to mPlaybackEventListener, never to the consumer's listener
        // directly. This routing is what lets the controller intercept start, stop and error
        // callbacks.
        playerHolder.switchPlayer(Enums.MediaFormatType.getEnum(queuedRequest.playRequest.contentFormatType), queuedRequest.playRequest.contentUrl, playerContext, displayContext, videoView, mPlaybackEventListener);
    }

    public boolean resume() {
        boolean success = false;
        // Resume needs a player, a consumer listener (so not after cleanupController()) and a
        // state other than NONE. Otherwise it returns false without touching the player.
        if (playerHolder.getCurrentPlayer() != null && listener != null && playerHolder.getCurrentPlayer().getPlayerState() != IMediaPlayer.PlayerState.NONE.getValue()) {
            success = true;
            playerHolder.getCurrentPlayer().resume();
        }

        return success;
    }

    /**
     * Makes a decision on what to do if the media player requests a new playback session through API, but already is playing
     *
     * @return Returns true if the provided callback is to be ignored.
     */
    private boolean cancelCurrentPlayback() {
        // Any waiting request means the current session is superseded. Stopping leads to
        // onPlaybackStopped, which starts the waiting request.
        if (pendingRequest != null) {
            SdkLog.getLogger().log(Level.FINE, "Will cancel current playback in favor of playing queued request");
            stopCurrentPlayer();
            return true;
        }

        return false;
    }

    /**
     * Initiates the next queued media if any.
     *
     * @return Returns true if any content was queued up
     */
    private boolean startQueuedPlayback() {
        QueuedRequest dequeuedRequest = dequeueRequest();
        if (dequeuedRequest != null) {
            SdkLog.getLogger().log(Level.FINE, "Successfully stopped. Starting new playback session");
            startPlayback(dequeuedRequest);
            return true;
        }

        return false;
    }

    /**
     * Dequeues and returns the pending request
     *
     * @return the pending request, or null if none was queued
     */
    private QueuedRequest dequeueRequest() {
        QueuedRequest dequeuedRequest;
        // Read and clear happen under one lock, so each request is handed out at most once, even
        // across instances.
        synchronized (ConcurrentPlaybackController.class) {
            dequeuedRequest = pendingRequest;
            if (dequeuedRequest != null) {
                SdkLog.getLogger().log(Level.FINE, "Request dequeued for " + dequeuedRequest.playRequest.contentUrl);
            } else {
                SdkLog.getLogger().log(Level.FINE, "Dequeued a null request");
            }
            pendingRequest = null;
        }

        return dequeuedRequest;
    }

    public void cleanupController(){
        // Cleared first, so callbacks from the stopping player reach no consumer.
        listener = null;
        // Discards the unstarted request, so the coming onPlaybackStopped has nothing to start.
        dequeueRequest();

        if (playerHolder.getCurrentPlayer() != null) {
            // Stop the media player, it will call onPlaybackStopped when done
            if (playerHolder.getCurrentPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
                SdkLog.getLogger().log(Level.FINE, "AttemptToClean: Cleaning up during a playback session. Will stop playback now.");
                stopCurrentPlayer();
                return;
            } else if (playerHolder.getCurrentPlayer().getPlayerState() == IMediaPlayer.PlayerState.INITIALIZING.getValue()) {
                // Defer the stop until onPlaybackStarted and mark the initializing player as cancelled
                SdkLog.getLogger().log(Level.FINE, "AttemptToClean: Player currently initializing. Will clean up as soon as initialization completed.");
                // The stop is deferred to onPlaybackStarted, which checks this flag before
                // anything else.
                cleanupPending = true;
                playerHolder.getCurrentPlayer().setIsCancelled(true);
                return;
            }
        }
        SdkLog.getLogger().log(Level.FINE, "AttemptToClean: Player not playing or initializing. Now cleanedup");
    }
}
