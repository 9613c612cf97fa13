/*
 * Adapts an ExoPlayerDelegate to the MediaPlayer interface for DRM-protected content, keeping a
 * PlayerStateMachine that both caller methods and delegate callbacks move. Caller methods such as
 * prepare, start, seekTo and release first move the tracker and then drive the delegate. The
 * delegate's playback callbacks read the tracker to decide which application events to raise and
 * which state comes next. Most application listeners are wrapped for logging, and all are invoked
 * through a Handler on the main looper, re-checked for null when the posted task runs. prepare and
 * release block by polling the tracker until a callback has moved it to the state they await,
 * while track lists, seeking flags, live status and Smooth Streaming offsets come from the
 * DRMContentImpl.
 */
package com.obmelia.drmagent.v2.internal.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.android.exoplayer.Format;
import com.obmelia.android.exoplayer.metadata.id3.ApicFrame;
import com.obmelia.android.exoplayer.metadata.id3.BinaryFrame;
import com.obmelia.android.exoplayer.metadata.id3.GeobFrame;
import com.obmelia.android.exoplayer.metadata.id3.Id3Frame;
import com.obmelia.android.exoplayer.metadata.id3.PrivFrame;
import com.obmelia.android.exoplayer.metadata.id3.TxxxFrame;
import com.obmelia.android.exoplayer.upstream.HttpDataSource;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.internal.DRMAgentNativeBridge;
import com.obmelia.drmagent.v2.internal.DRMContentImpl;
import com.obmelia.drmagent.v2.internal.DRMUtilities;
import com.obmelia.drmagent.v2.internal.MediaPlayerType;
import com.obmelia.drmagent.v2.internal.exoplayer.PlayerStateMachine.PlayerState;
import com.obmelia.drmagent.v2.internal.logging.DRMAgentLogger;
import com.obmelia.drmagent.v2.internal.nativeplayer.NativePlayerUtils;
import com.obmelia.drmagent.v2.mediaplayer.CodecCounters;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class ExoPlayerMediaPlayer implements MediaPlayer {

    private static final String LOG_TAG = "ExoplayerMediaPlayer";

    /**
     * Sleep between checks of the tracker in prepare(), in milliseconds.
     */
    private static final int POLL_INTERVAL = 50;

    /**
     * Longest time release() spins waiting for END, STOPPED or ERROR, in milliseconds; after 2000
     * ms it stops waiting and carries on releasing.
     */
    private static final long TIMEOUT_MILLIS = 2000;

    protected MediaPlayerType playerType = MediaPlayerType.EXOPLAYER;

    protected DRMContentImpl drmContent;

    /**
     * Handler on the looper given to the constructor; every listener call is posted here, so the
     * application receives events on that thread in posting order.
     */
    protected final Handler mainHandler;

    ExoPlayerDelegate delegate;

    /**
     * Last size reported by the delegate. It is stored even when no size listener is set, so the
     * getters reflect it, and both values stay 0 until the first report.
     */
    private int videoWidth;

    private int videoHeight;

    /**
     * Shared between caller threads and delegate callbacks. Its current state picks the branch in
     * each playback callback, and prepare() and release() poll it.
     */
    private PlayerStateMachine stateTracker = new PlayerStateMachine();

    /**
     * Held for the whole body of release(), so release steps from two threads do not interleave.
     */
    private Lock stateLock = new ReentrantLock();

    /**
     * Set at the end of release(); later release() and reset() calls return at once.
     */
    private boolean released = false;

    /**
     * Set by notifyError for every error kind and cleared at the start of prepare(). It is
     * volatile because it may be written from a delegate callback while prepare() polls it in its
     * loop.
     */
    private volatile boolean prepareFailed = false;

    OnErrorListener errorListener;

    OnBufferingUpdateListener bufferingUpdateListener;

    OnCompletionListener completionListener;

    private OnPreparedListener preparedListener;

    private OnSeekCompleteListener seekCompleteListener;

    OnInfoListener infoListener;

    OnVideoSizeChangedListener videoSizeChangedListener;

    protected OnTimedTextListener timedTextListener;

    Id3MetadataListener id3MetadataListener;

    /**
     * Bitrate of the last downstream format seen. It starts at 0, so the first format with a
     * non-zero bitrate raises a quality-level change.
     */
    int currentBitrate = 0;

    /**
     * Registers error, playback, render and metadata listeners on the delegate, then moves the
     * tracker to IDLE. drmContent and mainLooper must be non-null, and delegate is used at once.
     */
    public ExoPlayerMediaPlayer(final DRMContentImpl drmContent, Looper mainLooper, ExoPlayerDelegate delegate) {

        DRMUtilities.checkNotNull("drmContent", drmContent);
        DRMUtilities.checkNotNull("mainLooper", mainLooper);
        this.drmContent = drmContent;
        this.mainHandler = new Handler(mainLooper);
        this.delegate = delegate;

        // DRM errors and load errors both go through notifyError with kinds that only inform the
        // application and never move the tracker to ERROR.
        this.delegate.setErrorListener(new ExoPlayerDelegate.ErrorListener() {

            @Override
            public void onDrmError(final Exception ex) {

                DRMAgentLogger.e(LOG_TAG, "[INTERNAL ERROR] Error occurred: " + ex.getMessage(), ex);
                // A DRM failure is reported as MEDIA_ERROR_UNKNOWN, with a GENERAL_DRM_ERROR
                // exception carrying the original cause as extra.
                notifyError(ex, OnErrorEventType.MEDIA_ERROR_UNKNOWN,
                        new DRMAgentException(ex.getMessage(), DRMError.GENERAL_DRM_ERROR, ex.getCause()));
            }

            @Override
            public void onLoadError2(final IOException ex) {

                DRMAgentLogger.e(LOG_TAG, "[INTERNAL ERROR] Error occurred: " + ex.getMessage(), ex);

                // Classified in order: an HTTP response-code failure comes first, then a
                // SocketTimeoutException cause becomes a timeout, and anything else is a plain IO
                // error. Only the HTTP case keeps ex itself as the cause.
                if (ex instanceof HttpDataSource.InvalidResponseCodeException) {
                    notifyError(ex, OnErrorEventType.MEDIA_ERROR_IO,
                            new DRMAgentException(ex.getMessage(), DRMError.IO_HTTP_ERROR, ex));
                } else if (ex.getCause() != null && ex.getCause() instanceof SocketTimeoutException) {
                    notifyError(ex, OnErrorEventType.MEDIA_ERROR_TIMED_OUT,
                            new DRMAgentException(ex.getMessage(), DRMError.IO_NETWORK_ERROR, ex.getCause()));
                } else {
                    notifyError(ex, OnErrorEventType.MEDIA_ERROR_IO,
                            new DRMAgentException(ex.getMessage(), DRMError.IO_ERROR, ex.getCause()));
                }
            }
        });

        this.delegate.addPlaybackListener(new ExoPlayerDelegate.PlaybackListener() {

            @Override
            public void onVideoSizeChanged2(final int width, final int height) {

                DRMAgentLogger.d(LOG_TAG, "Video size change: " + width + "/" + height);
                // Stored before the listener check, so getVideoWidth and getVideoHeight stay
                // current even with no listener set.
                videoWidth = width;
                videoHeight = height;
                if (videoSizeChangedListener != null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            // The field is checked again inside the task because the listener can
                            // be cleared between posting and running; every posted task below does
                            // the same.
                            if (videoSizeChangedListener != null) {
                                videoSizeChangedListener.onVideoSizeChanged(ExoPlayerMediaPlayer.this, width, height);
                            }
                        }
                    });
                }

            }

            @Override
            public void onPlaybackStateChanged(boolean playWhenReady, int playbackState) {

                // Per the log text, the numeric playback states are handled as idle (1), buffering
                // (2), ready (3) and completed (4); any other value is only logged.
                switch (playbackState) {
                    case 1:
                        DRMAgentLogger.d(LOG_TAG, "Media playback entered idle state: %b/%d", playWhenReady,
                                playbackState);
                        PlayerState currentState = stateTracker.getState();
                        // ERROR and END are left unchanged. RELEASING becomes END, which ends the
                        // wait in release(), and any other state falls back to IDLE.
                        switch (currentState) {
                            case ERROR:
                            case END:
                                break;
                            case RELEASING:
                                stateTracker.transition(PlayerState.END);
                                break;
                            default:
                                stateTracker.transition(PlayerState.IDLE);
                        }
                        break;
                    case 2:
                        DRMAgentLogger.d(LOG_TAG, "Media playback entered buffering state: %b/%d", playWhenReady,
                                playbackState);
                        PlayerState state = stateTracker.getState();
                        // While releasing or ended, buffering reports are dropped, so nothing is
                        // posted after release.
                        switch (state) {
                            case RELEASING:
                            case END:
                                DRMAgentLogger.v(LOG_TAG, "We are releasing, will ignore this");
                                break;
                            default:
                                // BUFFERING_START fires only on entry. Repeated buffering reports
                                // skip it but still send the buffering update below.
                                if (state != PlayerState.BUFFERING) {
                                    stateTracker.transition(PlayerState.BUFFERING);
                                    if (infoListener != null) {
                                        mainHandler.post(new Runnable() {

                                            @Override
                                            public void run() {

                                                if (infoListener != null) {
                                                    infoListener.onInfo(ExoPlayerMediaPlayer.this,
                                                            OnInfoEventType.MEDIA_INFO_BUFFERING_START,
                                                            ExoPlayerMediaPlayer.this.delegate.getBufferedPercentage());
                                                }
                                            }
                                        });
                                    }
                                }

                                // Sent on every buffering report. The buffered percentage is read
                                // when the task runs, not when it was posted.
                                if (bufferingUpdateListener != null) {
                                    mainHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            // Must check if we still have the listener
                                            if (bufferingUpdateListener != null) {
                                                bufferingUpdateListener.onBufferingUpdate(ExoPlayerMediaPlayer.this,
                                                        ExoPlayerMediaPlayer.this.delegate.getBufferedPercentage());
                                            }
                                        }
                                    });
                                }
                                break;
                        }
                        break;
                    case 3:
                        DRMAgentLogger.d(LOG_TAG, "Media playback entered ready state: %b/%d", playWhenReady,
                                playbackState);
                        // Which event a ready report means depends on what the tracker was waiting
                        // for. States not listed, such as PLAYING or PAUSED, need nothing here.
                        switch (stateTracker.getState()) {
                            case PREPARING:
                                // prepare() waits for the PREPARED state this sets, and
                                // prepareAsync callers learn of it through onPrepared.
                                postPrepared();
                                break;
                            case RELEASING:
                                stateTracker.transition(PlayerState.END);
                                break;
                            case BUFFERING:
                                postBufferingEnd();
                                // Re-read after postBufferingEnd has moved the tracker. The new
                                // state chooses the follow-up: PREPARING finishes preparation, and
                                // SEEKING finishes the seek.
                                state = stateTracker.getState();
                                switch (state) {
                                    case PREPARING:
                                        postPrepared();
                                        break;
                                    case PLAYING:
                                        // Must send seek complete
                                        PlayerState previousStateNoReset = stateTracker.getPreviousState();
                                        // Raised only when the state before was SEEKING or PAUSED;
                                        // a buffering spell with any other previous state ends
                                        // without a seek event.
                                        if (previousStateNoReset == PlayerState.SEEKING
                                                || previousStateNoReset == PlayerState.PAUSED) {
                                            postSeekComplete();
                                        }
                                        break;
                                    case SEEKING:
                                        onSeekFinished();
                                        break;
                                }
                                break;
                            case SEEKING:
                                onSeekFinished();
                                break;
                        }
                        break;
                    case 4:
                        DRMAgentLogger.d(LOG_TAG, "Media playback entered completed state: %b/%d", playWhenReady,
                                playbackState);

                        // Loops because each resolution moves the tracker again, and the new state
                        // may still be SEEKING or BUFFERING. It stops at the first other state, so
                        // pending seek-complete and buffering-end events are posted before
                        // completion.
                        boolean keepGoing = true;
                        while (keepGoing) {
                            switch (stateTracker.getState()) {
                                case SEEKING:
                                    // We reached the end unexpetedly
                                    onSeekFinished();
                                    break;
                                case BUFFERING:
                                    // We reached the end unexpetedly
                                    postBufferingEnd();
                                    break;
                                default:
                                    keepGoing = false;
                            }
                        }
                        // COMPLETE is requested whatever state the loop stopped at; release()
                        // treats COMPLETE as able to go straight to END.
                        stateTracker.transition(PlayerState.COMPLETE);
                        if (completionListener != null) {
                            mainHandler.post(new Runnable() {

                                @Override
                                public void run() {

                                    if (completionListener != null) {
                                        completionListener.onCompletion(ExoPlayerMediaPlayer.this);
                                    }
                                }
                            });
                        }
                        break;
                    default:
                        DRMAgentLogger.d(LOG_TAG, "Media playback entered unknown state: %b/%d", playWhenReady,
                                playbackState);
                }

            }

            @Override
            public void onPlayerError2(Exception ex) {

                DRMAgentLogger.e(LOG_TAG, "Error: " + ex.getMessage(), ex);
                // Player errors are MEDIA_ERROR_INTERNAL with extra 0. This is the one kind here
                // that moves the tracker to ERROR and can reach the native bridge.
                notifyError(ex, OnErrorEventType.MEDIA_ERROR_INTERNAL, 0);
            }
        });
        this.delegate.setRenderListener(new ExoPlayerDelegate.RenderListener() {

            @Override
            public void onFirstFrameRendered() {

                if (infoListener != null) {
                    // Must post the event to the main thread
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (infoListener != null) {
                                infoListener.onInfo(ExoPlayerMediaPlayer.this,
                                        OnInfoEventType.MEDIA_INFO_VIDEO_RENDERING_START, 0);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFramesDropped(final int framesDropped) {

                if (infoListener != null) {
                    // Must post the event to the main thread
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (infoListener != null) {
                                // extra carries the dropped-frame count from the delegate.
                                infoListener.onInfo(ExoPlayerMediaPlayer.this,
                                        OnInfoEventType.MEDIA_INFO_VIDEO_TRACK_LAGGING, framesDropped);
                            }
                        }
                    });
                }
            }

            @Override
            public void onDownstreamFormatChanged2(Format format, int trigger) {

                DRMAgentLogger.v(LOG_TAG,
                        "Bitrate switch detected: " + currentBitrate + " => " + format.bitrate + "(" + trigger + ")"
                                + " - Frame-rate for this variant: " + format.frameRate);
                // Only a change raises the event, and currentBitrate is updated even with no
                // listener. Example: 0 then 1500000 raises a change carrying 1500000, and a second
                // 1500000 raises nothing.
                if (currentBitrate != format.bitrate) {
                    if (infoListener != null) {

                        // Copied to a final local so the posted task reports this format's
                        // bitrate, even if currentBitrate changes before it runs.
                        final int bitrate = format.bitrate;
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {

                                if (infoListener != null) {
                                    infoListener.onInfo(ExoPlayerMediaPlayer.this,
                                            OnInfoEventType.MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE, bitrate);
                                }
                            }
                        });
                    }
                    currentBitrate = format.bitrate;
                }
            }

            @Override
            public void onBandwidthSample2(long bitrateEstimate) {

                if (infoListener != null) {
                    // Must post the event to the main thread
                    final int bitrateEstimateInt = (int) bitrateEstimate;
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (infoListener != null) {
                                infoListener.onInfo(ExoPlayerMediaPlayer.this, OnInfoEventType.MEDIA_INFO_BANDWIDTH,
                                        bitrateEstimateInt);
                            }
                        }
                    });
                }
            }
        });

        this.delegate.setMetadataListener(new ExoPlayerDelegate.MetadataListener() {

            @Override
            public void onMetadataReceived(final List<Id3Frame> id3Frames) {

                if (id3MetadataListener != null) {
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {

                            if (id3MetadataListener != null) {

                                // Frames are converted inside the posted task, on the main looper,
                                // from the library's ID3 classes to this SDK's, field by field.
                                List<com.obmelia.drmagent.v2.id3.Id3Frame> convertedFrames = new ArrayList<com.obmelia.drmagent.v2.id3.Id3Frame>();

                                for (com.obmelia.android.exoplayer.metadata.id3.Id3Frame id3Frame : id3Frames) {
                                    if (id3Frame instanceof com.obmelia.android.exoplayer.metadata.id3.ApicFrame) {
                                        final com.obmelia.android.exoplayer.metadata.id3.ApicFrame apicFrame = (ApicFrame) id3Frame;
                                        convertedFrames.add(new com.obmelia.drmagent.v2.id3.ApicFrame(apicFrame.mimeType, apicFrame.description, apicFrame.pictureType, apicFrame.pictureData));
                                    } else if (id3Frame instanceof com.obmelia.android.exoplayer.metadata.id3.GeobFrame) {
                                        final com.obmelia.android.exoplayer.metadata.id3.GeobFrame geobFrame = (GeobFrame) id3Frame;
                                        convertedFrames.add(new com.obmelia.drmagent.v2.id3.GeobFrame(geobFrame.mimeType, geobFrame.filename, geobFrame.description, geobFrame.data));
                                    } else if (id3Frame instanceof com.obmelia.android.exoplayer.metadata.id3.PrivFrame) {
                                        final com.obmelia.android.exoplayer.metadata.id3.PrivFrame privFrame = (PrivFrame) id3Frame;
                                        convertedFrames.add(new com.obmelia.drmagent.v2.id3.PrivFrame(privFrame.owner, privFrame.privateData));
                                    } else if (id3Frame instanceof com.obmelia.android.exoplayer.metadata.id3.TxxxFrame) {
                                        final com.obmelia.android.exoplayer.metadata.id3.TxxxFrame txxxFrame = (TxxxFrame) id3Frame;
                                        convertedFrames.add(new com.obmelia.drmagent.v2.id3.TxxxFrame(txxxFrame.description, txxxFrame.value));
                                    } else {
                                        // Any frame that is not APIC, GEOB, PRIV or TXXX is cast
                                        // to BinaryFrame and copied by id and data.
                                        final com.obmelia.android.exoplayer.metadata.id3.BinaryFrame binaryFrame = (BinaryFrame) id3Frame;
                                        convertedFrames.add(new com.obmelia.drmagent.v2.id3.BinaryFrame(binaryFrame.id, binaryFrame.data));
                                    }
                                }

                                id3MetadataListener.onId3Metadata(convertedFrames);
                            }
                        }
                    });
                }
            }
        });

        // Start in the IDLE state
        stateTracker.transition(PlayerState.IDLE);
    }

    /**
     * Routes an error to the application. It sets prepareFailed for every kind so a waiting
     * prepare() throws. For kinds other than IO, timeout and unknown, it also informs the native
     * bridge and moves the tracker to ERROR. extra reaches the listener unchanged.
     */
    private void notifyError(Exception ex, final OnErrorEventType what, final Object extra) {

        prepareFailed = true;
        // try to get the original exception
        Throwable hiddenException = DRMUtilities.findDRMAgentException(ex);
        // IO, timeout and unknown errors leave the tracker where it is, so playback state handling
        // continues after them.
        switch (what) {
            case MEDIA_ERROR_IO:
            case MEDIA_ERROR_TIMED_OUT:
            case MEDIA_ERROR_UNKNOWN:
                break;
            default:
                // notify NativeBridge
                if (hiddenException != null) {
                    try {
                        // Sent only when a DRMAgentException is found in the chain. The error code
                        // goes with the content's original URI as a URL, and a URI that cannot be
                        // converted skips the call.
                        DRMAgentNativeBridge.nativeErrorCallback(((DRMAgentException) hiddenException).getDRMError(),
                                drmContent.getOriginalContentURI().toURL());
                    } catch (MalformedURLException e) {
                        // ignored
                    }
                }

                // notify that the player is in error state
                stateTracker.transition(PlayerState.ERROR);
                break;
        }

        // notify the application
        if (errorListener != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (errorListener != null) {
                        errorListener.onError(ExoPlayerMediaPlayer.this, what, extra);
                    }
                }
            });
        }
    }

    /**
     * Marks PREPARED, which ends the polling in prepare(), then posts onPrepared and, for live
     * content only, MEDIA_INFO_NOT_SEEKABLE. The handler runs them in that order.
     */
    private void postPrepared() {

        stateTracker.transition(PlayerState.PREPARED);
        if (preparedListener != null) {
            // Invoke the prepared event
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (preparedListener != null) {
                        preparedListener.onPrepared(ExoPlayerMediaPlayer.this);
                    }
                }
            });
        }

        if (infoListener != null && drmContent.isLive()) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (infoListener != null) {
                        infoListener.onInfo(ExoPlayerMediaPlayer.this, OnInfoEventType.MEDIA_INFO_NOT_SEEKABLE, 0);
                    }
                }
            });
        }
    }

    /**
     * Posts onSeekComplete. The wrapper set through setOnSeekCompleteListener clears the content's
     * seeking flag before calling the application.
     */
    private void postSeekComplete() {

        // Must fire the onSeekCompletionEvent
        if (seekCompleteListener != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (seekCompleteListener != null) {
                        seekCompleteListener.onSeekComplete(ExoPlayerMediaPlayer.this);
                    }
                }
            });
        }
    }

    /**
     * Ends a seek by moving the tracker to LAST_PUSHED_STATE and raising seek complete; the
     * delegate's playback state is only logged.
     */
    private void onSeekFinished() {

        DRMAgentLogger.d(LOG_TAG, "Playback state after seek is: " + delegate.getPlaybackState());
        stateTracker.transition(PlayerState.LAST_PUSHED_STATE);

        // Must fire the onSeekCompletionEvent
        postSeekComplete();
    }

    /**
     * Ends a buffering spell by moving the tracker to LAST_PUSHED_STATE, then posts a buffering
     * update and MEDIA_INFO_BUFFERING_END. Each event reads the buffered percentage when it runs.
     */
    private void postBufferingEnd() {

        stateTracker.transition(PlayerState.LAST_PUSHED_STATE);
        if (bufferingUpdateListener != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (bufferingUpdateListener != null) {
                        bufferingUpdateListener.onBufferingUpdate(ExoPlayerMediaPlayer.this,
                                delegate.getBufferedPercentage());
                    }
                }
            });
        }

        if (infoListener != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {

                    if (infoListener != null) {
                        infoListener.onInfo(ExoPlayerMediaPlayer.this, OnInfoEventType.MEDIA_INFO_BUFFERING_END,
                                delegate.getBufferedPercentage());
                    }
                }
            });
        }

    }

    @Override
    public void attachAuxEffect(int effectId) {
        // Refused with INVALID_STATE only while the tracker is PREPARED; in any other state the
        // call goes to the delegate.
        final PlayerState currentState = stateTracker.getState();
        if (currentState == PlayerState.PREPARED) {
            DRMAgentLogger.d(LOG_TAG, "Called attachAuxEffect() while player in illegal state: " + currentState);
            throw new DRMAgentException("Error while calling attachAuxEffect", DRMError.INVALID_STATE);
        }
        delegate.attachAuxEffect(effectId);
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // A null holder clears the surface. An IllegalStateException from the delegate is logged
        // and swallowed here, unlike in setSurface.
        try {
            if (sh != null) {
                delegate.setSurface(sh.getSurface());
            } else {
                delegate.clearSurface();
            }
        } catch (IllegalStateException e) {
            DRMAgentLogger.e(LOG_TAG, "Called setDisplay() while player in illegal state", e);
        }
    }

    @Override
    public void setSurface(Surface surface) {
        // A null surface clears it. Any exception from the delegate becomes a DRMAgentException
        // with MEDIA_PLAYER_PREPARATION_ERROR.
        try {
            DRMAgentLogger.d(LOG_TAG, "Calling setSurface on the delegated player");
            if (surface != null) {
                delegate.setSurface(surface);
            } else {
                delegate.clearSurface();
            }
        } catch (Exception e) {
            DRMAgentLogger.d(LOG_TAG, "Error calling setSurfaceMethod on the delegated player: " + e.getMessage(), e);
            throw new DRMAgentException("Error while calling setSurfaceMethod on the delegated player",
                    DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
        }
    }

    @Override
    public int getAudioSessionId() {

        return delegate.getAudioSessionId();
    }

    @Override
    public void setAudioSessionId(int sessionId) throws IllegalArgumentException, IllegalStateException {
        // Refused with INVALID_STATE only in PREPARED, as attachAuxEffect is.
        final PlayerState currentState = stateTracker.getState();
        if (currentState == PlayerState.PREPARED) {
            DRMAgentLogger.d(LOG_TAG, "Called setAudioSessionId() while player in illegal state: " + currentState);
            throw new DRMAgentException("Error while calling setAudioSessionId", DRMError.INVALID_STATE);
        }
        delegate.setAudioSessionId(sessionId);
    }

    @Override
    public void setAuxEffectSendLevel(float level) {
        // Any delegate failure is rethrown as a DRMAgentException with
        // MEDIA_PLAYER_PREPARATION_ERROR.
        try {
            delegate.setPlaybackSpeed(level);
        } catch (Exception e) {
            DRMAgentLogger.d(LOG_TAG, "Error calling setAuxEffectSendLevel on the delegated player: " + e.getMessage(),
                    e);
            throw new DRMAgentException("Error while calling setAuxEffectSendLevel on the delegated player",
                    DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
        }
    }

    @Override
    public long getCurrentPosition() {
        // Returns 0 when no delegate is set.
        if (delegate == null) {
            return 0L;
        }

        final long position = delegate.getCurrentPosition();
        // For on-demand Smooth Streaming, the manifest start is subtracted after conversion to
        // milliseconds, using the time scale divided by 1000 in integer arithmetic. Example: a
        // time scale of 10000000 gives 10000 per millisecond, and a start of 50000000 becomes
        // 5000, so a delegate position of 12000 returns 7000. seekTo adds the same offset back.
        if (!drmContent.isLive() && drmContent.getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING) {
            // Smooth Streaming positions are reported relative to the manifest start timestamp
            final long timeScale = drmContent.getMediaManifest().getTimeScale() / 1000;
            final long startTimestamp = (drmContent.getMediaManifest().getStartTimestamp() / timeScale);
            return position - startTimestamp;
        }
        return position;
    }

    @Override
    public long getDuration() {
        return delegate.getDuration();
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Always throws UnsupportedOperationException; callers must not rely on looping state.
     */
    @Override
    public boolean isLooping() {
        // Not supported from exoplayer
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public boolean isPlaying() {
        try {
            // Playing requires both the delegate's play-when-ready flag and a tracker state of
            // BUFFERING, PLAYING or SEEKING. PAUSED, STOPPED or COMPLETE with the flag still set
            // report false.
            boolean isPlaying = delegate != null && delegate.getPlayWhenReady();
            if (isPlaying) {
                switch (stateTracker.getState()) {
                    case BUFFERING:
                    case PLAYING:
                    case SEEKING:
                        isPlaying = true;
                        break;
                    default:
                        isPlaying = false;
                }

            }
            return isPlaying;
        } catch (IllegalStateException e) {
            DRMAgentLogger.e(LOG_TAG, "Called isPlaying() while player in illegal state", e);
            return false;
        }
    }

    @Override
    public void pause() throws IllegalStateException {

        // The tracker moves before the delegate is told, so callbacks that follow the change
        // already see PAUSED.
        this.stateTracker.transition(PlayerState.PAUSED);
        delegate.setPlayWhenReady(false);
    }

    /**
     * Blocks the caller until the ready callback moves the tracker to PREPARED, checking every
     * POLL_INTERVAL ms. A reported error or an interrupt while waiting surfaces as an IOException.
     */
    @Override
    public void prepare() throws IOException, IllegalStateException {

        // PREPARING must be set before delegate.prepare(), so the ready callback takes the
        // postPrepared branch. prepareFailed is cleared so an error from an earlier attempt does
        // not end this one.
        this.stateTracker.transition(PlayerState.PREPARING);
        prepareFailed = false;
        delegate.prepare();

        // Active wait until the player reports it is prepared
        while (stateTracker.getState() != PlayerState.PREPARED) {
            // An error reported through notifyError during the wait ends it with an IOException.
            // No timeout applies, so without a ready or error report the loop keeps polling.
            if (prepareFailed) {
                throw new IOException("Error while waiting for preparation");
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                throw new IOException("Interrupted while waiting for preparation");
            }
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {

        // Sets the same PREPARING state as prepare(), but delegate.prepare() runs on a new thread,
        // and the outcome arrives only through onPrepared or onError.
        this.stateTracker.transition(PlayerState.PREPARING);
        new Thread(new Runnable() {

            @Override
            public void run() {

                delegate.prepare();
            }
        }).start();
    }

    @Override
    public void release() {
        // Prevent multiple release
        if (released) {
            DRMAgentLogger.v(LOG_TAG, "Already released, will bail early");
            return;
        }
        stateLock.lock();
        try {
            DRMAgentLogger.v(LOG_TAG, "Releasing media player");

            // Playback on the content is stopped and its resources released before the player
            // itself, with the time of each step logged.
            long start = System.currentTimeMillis();

            // stopPlayback first
            this.drmContent.stopPlayback();
            DRMAgentLogger.v(LOG_TAG, "Playback stopped in %d", System.currentTimeMillis() - start);
            this.drmContent.releasePlaybackResources();

            long releaseStart = System.currentTimeMillis();
            // The state before RELEASING is kept, because it decides below whether to stop the
            // delegate, go straight to END, or skip the wait.
            PlayerState currentState = this.stateTracker.getState();
            DRMAgentLogger.v(LOG_TAG, "Releasing media player (in state " + currentState + ")");

            // Move the state tracker to releasing
            this.stateTracker.transition(PlayerState.RELEASING);
            try {
                // States that are not playing go to END at once, so the wait finishes on its first
                // check. Playing, buffering or seeking stops the delegate and waits for its
                // callback to reach END. Other states, such as IDLE or PAUSED, rely on a callback
                // or the timeout.
                switch (currentState) {
                // Move to end directly
                    case PREPARING:
                    case PREPARED:
                    case STOPPED:
                    case COMPLETE:
                    case ERROR:
                        stateTracker.transition(PlayerState.END);
                        break;
                    case PLAYING:
                    case BUFFERING:
                    case SEEKING:
                        delegate.stop();
                        break;
                    default:
                        // Do nothing
                        break;
                }
                // Release is invoked in all cases
                delegate.release();
                // After an error no callback is expected, so the wait is skipped and END is set
                // directly.
                if (currentState != PlayerState.ERROR) {
                    // Active wait to make sure we can safely destroy everything
                    boolean ended = false;
                    long timeoutStart = System.currentTimeMillis();
                    // Spins without sleeping until END, STOPPED or ERROR is seen, or 2000 ms pass,
                    // and the lock stays held throughout.
                    while (!ended) {
                        if ((System.currentTimeMillis() - timeoutStart) >= TIMEOUT_MILLIS) {
                            // No more waiting
                            break;
                        }
                        PlayerState actualState = this.stateTracker.getState();

                        switch (actualState) {
                            case ERROR:
                                // No point in waiting
                                ended = true;
                                DRMAgentLogger.w(LOG_TAG, "Suddenly entered error state, will bail");
                                break;
                            case END:
                            case STOPPED:
                                ended = true;
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // Move to END it's assumed to be used correctly
                    stateTracker.transition(PlayerState.END);
                }

                DRMAgentLogger.v(LOG_TAG, "Media player released in %d ms", System.currentTimeMillis() - releaseStart);

            } catch (Exception ex) {
                // Delegate failures are only logged, so content cleanup and the released flag
                // below still happen.
                DRMAgentLogger.e(LOG_TAG, "Error while releasing player: " + ex.getMessage(), ex);
            }

            // Runs whether or not the delegate release succeeded.
            drmContent.onPlayerReleased();

            DRMAgentLogger.v(LOG_TAG, "Media player released in %d", System.currentTimeMillis() - start);
            // Set only after a full pass. If stopPlayback or releasePlaybackResources throws, it
            // stays false, and the finally block still frees the lock.
            released = true;
        } finally {
            this.stateLock.unlock();
        }

    }

    @Override
    public void reset() {

        // Only stops playback on the content, leaving the tracker and delegate as they are. It
        // does nothing after release().
        if (released) {
            // Nothing to do/too late
            return;
        }
        drmContent.stopPlayback();
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {

        DRMAgentLogger.v(LOG_TAG, "Seek requested: %d", msec);
        // The tracker enters SEEKING first, so the next ready or completed report ends the seek.
        // The content's seeking flag stays set until clearSeekFlag runs, which within this class
        // only the wrapped seek-complete listener calls.
        this.stateTracker.transition(PlayerState.SEEKING);

        // This is the inverse of getCurrentPosition: with the same manifest numbers, a request for
        // 7000 becomes 12000 for the delegate.
        if (!drmContent.isLive() && drmContent.getDRMContentFormat() == DRMContentFormat.SMOOTH_STREAMING) {
            // Smooth Streaming positions are reported relative to the manifest start timestamp
            final long timeScale = drmContent.getMediaManifest().getTimeScale() / 1000;
            final long startTimestamp = (drmContent.getMediaManifest().getStartTimestamp() / timeScale);
            msec += startTimestamp;
        }
        this.delegate.seekTo(msec);
        this.drmContent.setSeeking(true);
    }

    @Override
    public void setAudioTrack(DRMContent.AudioTrack track) {

        // The selection is recorded on the content before the delegate is told. HLS
        // download-and-play content looks the track up in its download-and-play list, and other
        // content uses its audio tracks. The index found there goes to the delegate with renderer
        // selector 1.
        drmContent.setSelectedAudioTrack(track);
        List<DRMContent.AudioTrack> availableTracks = (drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING && drmContent.isDownloadAndPlay()) ? drmContent.getDownloadAndPlayInfo().mAudioTracks
                : drmContent.getAudioTracks();
        delegate.setRendererSelection(1, NativePlayerUtils.findTrackIndex(availableTracks, track));
    }

    @Override
    public void setAudioTrack(DRMContent.AudioTrack track, DRMContent.AudioQualityLevel qualityLevel) {
        // Selects the track first, then records the quality level for that track on the content.
        this.setAudioTrack(track);
        drmContent.setSelectedAudioQualityLevel(track, qualityLevel);
    }

    @Override
    public void setSubtitleTrack(DRMContent.SubtitleTrack track) {

        // The delegate is left alone when track selection is disabled, the track is unchanged, or
        // sideloaded subtitles exist. In every case the content still records the track at the
        // end.
        if (!this.drmContent.getSubtitleSettings().isTrackSelectionDisabled()) {
            // Do not apply changes if the track is not changing
            if (!SubtitleTrackHelper.isSame(track, drmContent.getSubtitleTrack())
                    // Only switch tracks when there are no sideloaded subtitle tracks
                    && !drmContent.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks()) {

                List<DRMContent.SubtitleTrack> availableTracks = (drmContent.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING && drmContent.isDownloadAndPlay()) ? drmContent.getDownloadAndPlayInfo().mSubtitleTracks
                        : drmContent.getSubtitleTracks();

                // if subtitle track is set to NO_SUBTITLE_TRACK
                if (SubtitleTrackHelper.isSame(track, DRMContent.NO_SUBTITLE_TRACK)) {
                    // Clearing looks up the currently selected track, so this must run before
                    // setSubtitleTrack below replaces it.
                    delegate.clearSubtitleSelection(NativePlayerUtils.findTrackIndex(availableTracks, drmContent.getSubtitleTrack()));
                } else {
                    // Any other track is selected through renderer selector 2 by its index in the
                    // chosen list.
                    delegate.setRendererSelection(2, NativePlayerUtils.findTrackIndex(availableTracks, track));
                }

            }
        }

        // Update the subtitle
        drmContent.setSubtitleTrack(track);
    }

    @Override
    public void setOnCompletionListener(final OnCompletionListener listener) {

        // Wraps the listener so that completion is logged and the event names this player; null
        // clears it.
        if (listener != null) {
            completionListener = new OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {

                    DRMAgentLogger.v(LOG_TAG, "On completion received");
                    listener.onCompletion(ExoPlayerMediaPlayer.this);
                }
            };
        } else {
            completionListener = null;
        }
    }

    @Override
    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {

        // The wrapper logs each update and forwards the percent unchanged; null clears it.
        if (listener != null) {
            bufferingUpdateListener = new OnBufferingUpdateListener() {

                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {

                    DRMAgentLogger.v(LOG_TAG, "On onBufferingUpdate received");
                    listener.onBufferingUpdate(ExoPlayerMediaPlayer.this, percent);
                }
            };
        } else {
            bufferingUpdateListener = null;
        }
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {

        // The wrapper stops playback on the content before handing the error to the application,
        // then returns the application's result.
        if (listener != null) {
            errorListener = new OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, OnErrorEventType what, Object extra) {

                    DRMAgentLogger.v(LOG_TAG, "Error received: what: " + what + " extra: " + extra);
                    ExoPlayerMediaPlayer.this.drmContent.stopPlayback();
                    return listener.onError(ExoPlayerMediaPlayer.this, what, extra);
                }
            };
        } else {
            this.errorListener = null;
        }
    }

    @Override
    public void setId3MetadataListener(final Id3MetadataListener listener) {
        if (listener != null) {
            // Each frame's id is logged before the converted list is passed on.
            this.id3MetadataListener = new Id3MetadataListener() {

                @Override
                public void onId3Metadata(List<com.obmelia.drmagent.v2.id3.Id3Frame> frames) {

                    for (com.obmelia.drmagent.v2.id3.Id3Frame frame : frames) {
                        DRMAgentLogger.v(LOG_TAG, "On onId3Metadata received: id %s", frame.id);
                    }
                    listener.onId3Metadata(frames);
                }
            };
        } else {
            this.id3MetadataListener = null;
        }
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        if (listener != null) {
            // The wrapper logs each event and returns the application's result; null clears the
            // field, and posted tasks then drop their events.
            this.infoListener = new OnInfoListener() {

                @Override
                public boolean onInfo(MediaPlayer mp, OnInfoEventType what, Object extra) {

                    DRMAgentLogger.v(LOG_TAG, "On onInfo received: what: %s extra: %d", what, extra);
                    return listener.onInfo(ExoPlayerMediaPlayer.this, what, extra);
                }
            };
        } else {
            this.infoListener = null;
        }
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        if (listener != null) {
            this.preparedListener = new OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    DRMAgentLogger.v(LOG_TAG, "Prepared");
                    listener.onPrepared(ExoPlayerMediaPlayer.this);
                }
            };
        } else {
            this.preparedListener = null;
        }
    }

    @Override
    public void setOnSeekCompleteListener(final OnSeekCompleteListener listener) {
        if (listener != null) {
            // Clears the seeking flag that seekTo set on the content before the application is
            // called.
            this.seekCompleteListener = new OnSeekCompleteListener() {

                @Override
                public void onSeekComplete(MediaPlayer mp) {

                    DRMAgentLogger.v(LOG_TAG, "On seekCompletion received");
                    clearSeekFlag();
                    listener.onSeekComplete(ExoPlayerMediaPlayer.this);
                }
            };
        } else {
            this.seekCompleteListener = null;
        }
    }

    /**
     * Resets the seeking flag that seekTo sets on the content.
     */
    void clearSeekFlag() {

        this.drmContent.setSeeking(false);
    }

    @Override
    public void setOnTimedTextListener(final OnTimedTextListener listener) {

        // A null listener still goes through setTimedTextListener, which clears the field so
        // dispatchSubtitle posts nothing.
        if (listener != null) {
            setTimedTextListener(new OnTimedTextListener() {

                @Override
                public void onSubtitle(MediaPlayer mp, Subtitle sub) {

                    listener.onSubtitle(ExoPlayerMediaPlayer.this, sub);
                }
            });
        } else {
            setTimedTextListener(null);
        }
    }

    /**
     * Stores the listener and registers a fresh delegate subtitle listener on each call. That
     * listener reads the field only at dispatch time.
     */
    private void setTimedTextListener(OnTimedTextListener listener) {
        this.timedTextListener = listener;
        delegate.setSubtitleListener(new ExoPlayerDelegate.SubtitleListener() {

            @Override
            public void onSubtitle2(final Subtitle subtitle) {

                dispatchSubtitle(subtitle);

            }
        });
    }

    /**
     * Posts the subtitle to the main looper. The field is read twice, once to skip posting and
     * once when the task runs, so a listener cleared in between gets nothing.
     */
    public void dispatchSubtitle(final Subtitle subtitle) {
        if (timedTextListener != null) {
            mainHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (timedTextListener != null) {
                        timedTextListener.onSubtitle(ExoPlayerMediaPlayer.this, subtitle);
                    }
                }
            });
        }
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {

        if (listener != null) {
            this.videoSizeChangedListener = new OnVideoSizeChangedListener() {

                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

                    DRMAgentLogger.v(LOG_TAG, "On video size changed received: " + width + "/" + height);
                    listener.onVideoSizeChanged(ExoPlayerMediaPlayer.this, width, height);
                }
            };
        } else {
            this.videoSizeChangedListener = null;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        // Not supported for exoplayer
    }

    @Override
    public void setVideoScalingMode(int mode) {
        // Always fails, logging an UnsupportedOperationException and then raising a
        // DRMAgentException with MEDIA_PLAYER_PREPARATION_ERROR.
        Exception ex = new UnsupportedOperationException("Not Supported");
        DRMAgentLogger.d(LOG_TAG, "Error calling setVideoScalingMode on the delegated player: " + ex.getMessage(), ex);
        throw new DRMAgentException("Error while calling setVideoScalingMode on the delegated player",
                DRMError.MEDIA_PLAYER_PREPARATION_ERROR);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Only equal channel volumes pass, and the comparison is exact: (0.5, 0.5) sets 0.5 on the
        // delegate, while (0.5, 0.6) throws IllegalArgumentException.
        if (leftVolume == rightVolume) {
            delegate.setVolume(leftVolume);
        } else {
            throw new IllegalArgumentException("Different volumes left/rigth is not supported");
        }
    }

    @Override
    public void setLooping(boolean looping) {
        // Not supported for exoplayer
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public void setWakeMode(Context context, int mode) {
        // Not supported for exoplayer
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public void start() throws IllegalStateException {

        // PLAYING is set before play-when-ready is raised, so isPlaying() and any callbacks that
        // follow already see PLAYING.
        this.stateTracker.transition(PlayerState.PLAYING);
        delegate.setPlayWhenReady(true);
    }

    @Override
    public void stop() throws IllegalStateException {

        DRMAgentLogger.v(LOG_TAG, "Invoking stop on the player");
        // Only play-when-ready is cleared, and release() treats STOPPED as able to go straight to
        // END. Any exception is logged and swallowed.
        try {
            // Just stop, need to clean up in release
            this.stateTracker.transition(PlayerState.STOPPED);
            delegate.setPlayWhenReady(false);
            // isPlaying() reads STOPPED at this point, so it reports no.
            DRMAgentLogger.v(LOG_TAG, "Stop invoked on the player: playing? %s", isPlaying() ? "yes" : "no");

        } catch (Exception ex) {
            DRMAgentLogger.d(LOG_TAG, "Error stopping player: " + ex.getMessage(), ex);
        }
    }

    @Override
    public void updateCodecCounters(CodecCounters codecCounters) {
        // Fills the caller's counters from the delegate.
        delegate.copyCodecCounters(codecCounters);
    }

    @Override
    public void setNextMediaPlayer(MediaPlayer next) {
        throw new UnsupportedOperationException("Not Supported");
    }

    @Override
    public Object retrieveMediaPlayer() {
        // No underlying player object is exposed; this always returns null.
        return null;
    }

    @Override
    public void setupClosedCaptionTrack(int trackId, boolean isForced) {

        // A forced track is selected through renderer selector 2, with trackId used directly as
        // the index. Otherwise trackId is passed to clearSubtitleSelection.
        if (isForced) {
            delegate.setRendererSelection(2, trackId);
        } else {
            delegate.clearSubtitleSelection(trackId);

        }
    }

    @Override
    public void setVideoQualityLevelEvaluator(VideoQualityLevelEvaluator evaluator) {
        delegate.setQualityEvaluator(evaluator);

    }

    public void markInitialized() {

        // Moves the tracker to INITIALIZED. No code in this class calls it, and release() treats
        // INITIALIZED like other unlisted states, relying on a callback or the timeout.
        stateTracker.transition(PlayerState.INITIALIZED);
    }
    
	/**
	 * These getters read the content's current selections and track lists directly; setAudioTrack
	 * and setSubtitleTrack keep them in step.
	 */
	@Override
	public DRMContent.SubtitleTrack getSubtitleTrack() {
		return drmContent.getSubtitleTrack();
	}
	
	@Override
	public DRMContent.AudioTrack getAudioTrack() {
		return drmContent.getAudioTrack();
	}

	@Override
	public List<DRMContent.AudioTrack> getAudioTracks() {
		return drmContent.getAudioTracks();
	}

	@Override
	public List<DRMContent.SubtitleTrack> getSubtitleTracks() {
		return drmContent.getSubtitleTracks();
	}

	@Override
	public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() {
		return drmContent.getVideoQualityLevels();
	}

	@Override
	public DRMContent.AudioQualityLevel getAudioQualityLevel() {
		return drmContent.getAudioQualityLevel();
	}
}
