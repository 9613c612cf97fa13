package com.cd.sdk.lib.daandexoplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cd.sdk.lib.obmelia.drm.CDDrmAgent;
import com.cd.sdk.lib.obmelia.utilities.ContentHelper;
import com.cd.sdk.lib.interfaces.drm.ICDDrmAgentInitDependencyContainer;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.playback.ACCaptionStyleManager;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.obmelia.drmagent.v2.AbstractDRMCallbackListener;
import com.obmelia.drmagent.v2.DRMAgent;
import com.obmelia.drmagent.v2.DRMAgentConfiguration;
import com.obmelia.drmagent.v2.DRMAgentException;
import com.obmelia.drmagent.v2.DRMCacheInfo;
import com.obmelia.drmagent.v2.DRMCacheState;
import com.obmelia.drmagent.v2.DRMContent;
import com.obmelia.drmagent.v2.DRMContentFormat;
import com.obmelia.drmagent.v2.DRMContentState;
import com.obmelia.drmagent.v2.DRMError;
import com.obmelia.drmagent.v2.DRMRights;
import com.obmelia.drmagent.v2.DRMScheme;
import com.obmelia.drmagent.v2.HDMIControl;
import com.obmelia.drmagent.v2.download.AbstractDownloadEventListener;
import com.obmelia.drmagent.v2.mediaplayer.MediaPlayer;
import com.obmelia.drmagent.v2.subtitles.Interval;
import com.obmelia.drmagent.v2.subtitles.Style;
import com.obmelia.drmagent.v2.subtitles.Subtitle;
import com.obmelia.drmagent.v2.subtitles.TextFragment;
import com.obmelia.drmagent.v2.utils.AudioTrackHelper;
import com.obmelia.drmagent.v2.utils.SubtitleTrackHelper;

import java.net.URI;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.utilities.ListUtil;

/**
 * One object acts as the surface callback for both view types and as the listener for all player
 * events; setMediaListeners(this) in play() wires the player events once a MediaPlayer exists.
 */
public class DaandExoPlayer implements SurfaceHolder.Callback,
                                       TextureView.SurfaceTextureListener,
                                       IMediaPlayer,
                                       MediaPlayer.OnBufferingUpdateListener,
                                       MediaPlayer.OnCompletionListener,
                                       MediaPlayer.OnErrorListener,
                                       MediaPlayer.OnInfoListener,
                                       MediaPlayer.OnPreparedListener,
                                       MediaPlayer.OnSeekCompleteListener,
                                       MediaPlayer.OnTimedTextListener,
                                       MediaPlayer.OnVideoSizeChangedListener
{
    //DRM AGENT RELATED
    private ICDDrmAgentInitDependencyContainer drmDependencyContainer;
    /**
     * Created by setupDRMCallbackListener on each open attempt and registered with the shared
     * agent; stop() unregisters the instance held here.
     */
    private AbstractDRMCallbackListener _drmCallbackListener;
    /**
     * Background load started by loadContentAsync; getDRMContent() waits on its result, so it has
     * to be assigned before the first getDRMContent() call that finds _drmContent null.
     */
    private AsyncTask<Object, Object, DRMContent> _contentLoadTask;
    /**
     * Cached result of _contentLoadTask; while it is non-null loadContentAsync starts no new load,
     * and stop() releases it and sets it back to null.
     */
    private DRMContent _drmContent;
    /**
     * Filled in the constructor and refreshed by getDRMAgent() when it is null or no longer
     * initialized.
     */
    private DRMAgent _drmAgent;

    /**
     * Set from outside through setIsCancelled; shouldCancelPlayer checks it in onPrepared and
     * again after playback starts, stops the player and clears it.
     */
    private boolean cancelRequested;

    //PLAYER
    protected MediaPlayer mMediaPlayer;
    /**
     * The progress runnable currently scheduled on mainHandler; stop() removes it by this
     * reference, and each run reposts whatever this field holds.
     */
    protected Runnable mSeekBarUpdater;
    /**
     * Key prefix for saved resume positions: the DRM error callback passes it to
     * Tools.saveStartFrom, and onCompletion removes its ".uri" and ".time" preference entries.
     */
    protected URI mOriginalURI;

    /**
     * True from play() until the player is prepared, started or fails; getPlayerState reports
     * INITIALIZING from it when the player is neither playing nor paused.
     */
    boolean initializing;
    /**
     * Milliseconds of content the agent reports as cached, converted from its seconds count by the
     * download listener; for example 37 seconds gives 37000.
     */
    public int mCurrentCachedDuration;

    //SUBTITLE HANDLING
    protected boolean mPlayerSuppliesSubtitles = false;
    /**
     * Holds at most 20 subtitles; onSubtitle uses add(), which throws IllegalStateException when
     * all 20 slots are still waiting to be drained.
     */
    protected BlockingQueue<Subtitle> _queuedSubtitles = new ArrayBlockingQueue<>(20);

    //EVENT LISTENER
    PlaybackEventListener eventListener;

    //View where video will be displayed
    protected View mSurfaceView;
    /**
     * Set only when the display view is a SurfaceView; play() hands it to setDisplay.
     */
    protected SurfaceHolder mSurfaceHolder;
    /**
     * Set only for a TextureView, once its texture is available; play() hands it to setSurface, so
     * it is null there if the texture did not exist yet.
     */
    Surface mPlayerSurface;

    /**
     * Video size recorded from the first nonzero onVideoSizeChanged since the last stop();
     * resize() scales the view from it, and stop() resets both to 0.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    /**
     * Set by onPrepared; onVideoSizeChanged only starts playback once this is true.
     */
    protected boolean mIsVideoReadyToBePlayed = false;
    /**
     * Set once a nonzero video size is recorded; resize() does nothing until then, and stop()
     * clears it.
     */
    private boolean mIsVideoSizeKnown = false;
    /**
     * Offset requested by play(); startVideoPlayback seeks to it in milliseconds after start().
     */
    protected int mStartPositionSeconds = 0;

    /**
     * Set by pause() and cleared by resume() and stop(); getPlayerState reports PAUSED from it.
     */
    private boolean paused = false;

    /**
     * Non-null from startVideoPlayback until stop(); onVideoSizeChanged uses that to avoid
     * starting playback a second time.
     */
    private Thread mSubtitleThread;
    private SubtitleHandler mSubtitleHandler;
    private TextView subtitleView;
    protected HDMIControl mHdmiControl;

    /**
     * Application context of the constructor's context; the constructor and stop() also cast it to
     * the DRM dependency container.
     */
    Context appContext;

    /**
     * Bound to the main looper, so progress updates and subtitle text reach the UI thread
     * whichever thread posts them.
     */
    private Handler mainHandler;
    private DaandExoPlayerInitArgs initArgs;

    //region constructor
    /**
     * Constructor
     */
    public DaandExoPlayer(final Context context,
                          final TextView subtitleView,
                          final DaandExoPlayerInitArgs initArgs,
                          View surfaceView)
    {
        // subtitleView and surfaceView may be null: subtitle posts check for a null view, and a
        // null surface view means no callbacks and no display for the player.
        this.subtitleView = subtitleView;
        this.appContext = context.getApplicationContext();
        // The application context must implement ICDDrmAgentInitDependencyContainer; this cast
        // runs outside the try block, so a mismatch throws ClassCastException from the constructor
        // rather than being reported to the listener.
        this.drmDependencyContainer = (ICDDrmAgentInitDependencyContainer) appContext;
        this.initArgs = initArgs;
        // May be null; every notification in this class checks it first.
        this.eventListener = initArgs.getEventListener();
        this.mSurfaceView = surfaceView;

        this.mHdmiControl = HDMIControl.DEFAULT;
        this.mainHandler = new Handler(Looper.getMainLooper());

        // Runs before the DRM agent setup, so an already available TextureView gets its Surface
        // created during construction.
        initializeSurfaceHolder();

        //Any failure while configuring the DRM agent or registering the HDMI receiver is reported as an initialization error
        try
        {
            // Reads the agent's configuration, sets the general.selected-media-player device
            // property to EXOPLAYER and writes the configuration back with
            // setDRMAgentConfiguration.
            _drmAgent = CDDrmAgent.getInstance(drmDependencyContainer).getDRMAgent();
            DRMAgentConfiguration drmAgentConfig = _drmAgent.getDRMAgentConfiguration();
            drmAgentConfig.getDeviceProperties().put("general.selected-media-player", "EXOPLAYER");
            this._drmAgent.setDRMAgentConfiguration(drmAgentConfig);
            SdkLog.getLogger().log(Level.FINE, "Registering HDMI broadcast receiver");
            // The HDMI receiver registered here is removed again by stop() and by
            // releaseResources().
            this.getDRMAgent().addHDMIBroadcastReceiver(this.appContext);
        }
        catch (final Exception e)
        {
            // A failure here is only reported; the object stays usable and play() fetches the
            // agent again through getDRMAgent().
            initializing = false;
            if (eventListener != null)
            {
                eventListener.onError(PlaybackEventListener.PlaybackErrorType.INITIALIZATION_ERROR, e);
            }
        }
    }
    //endregion

    //region surface related

    protected void initializeSurfaceHolder()
    {
        // Without a view no surface callbacks are registered; play() later logs the missing view
        // and prepares the player without a display.
        if(mSurfaceView == null)
            return;

        // Any view that is not a SurfaceView is cast to TextureView, so another View type throws
        // ClassCastException here.
        if (this.mSurfaceView instanceof SurfaceView)
        {
            SurfaceHolder holder = ((SurfaceView)mSurfaceView).getHolder();
            // getSurfaceHolderCallback() returns this object unless a subclass overrides it.
            holder.addCallback(getSurfaceHolderCallback());

            mSurfaceHolder = holder;
        }
        else
        {

            TextureView v = (TextureView) mSurfaceView;
            v.setSurfaceTextureListener(this);

            // When the texture already exists, the Surface is built right away instead of waiting
            // for an availability callback; the size arguments are not read by
            // onSurfaceTextureAvailable.
            if(v.isAvailable())
            {
                onSurfaceTextureAvailable(v.getSurfaceTexture(),initArgs.getScreenWidth(),initArgs.getScreenWidth());
            }


        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height)
    {
        SdkLog.getLogger().log(Level.FINE, "surfaceChanged called");


    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        SdkLog.getLogger().log(Level.FINE, "surfaceDestroyed called");


        // mMediaPlayer is null before play() finishes opening and after stop() or completion, so
        // the display is only detached when a player exists.
        if(mMediaPlayer!=null)
          mMediaPlayer.setDisplay(null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        SdkLog.getLogger().log(Level.FINE, "surfaceCreated called");

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
    {
        // Only stores the Surface; it is attached to the player in play(), not here.
        mPlayerSurface = new Surface(surface);

        SdkLog.getLogger().log(Level.FINE, "mPlayerSurface creted");


    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
    {
        SdkLog.getLogger().log(Level.FINE, "onSurfaceTextureSizeChanged called");
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
    {
        SdkLog.getLogger().log(Level.FINE, "surfaceDestroyed called");


        // Same detaching as surfaceDestroyed, for the TextureView path.
        if(mMediaPlayer!=null)
            mMediaPlayer.setDisplay(null);

        // Returning true tells the TextureView that it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface)
    {
        SdkLog.getLogger().log(Level.FINE, "onSurfaceTextureUpdated called");
    }


    /**
     * Fits the video into the available box while keeping its aspect ratio by scaling with the
     * smaller of the two ratios; for a 1920x1080 video in 1280x1024, the ratios are 0.667 and
     * 0.948, so the view becomes 1280x720.
     */
    @Override
    public void resize(int availableWidth, int availableHeight)
    {

        // Until a nonzero video size has been recorded, mVideoWidth and mVideoHeight can be 0, and
        // the ratios below would divide by them.
        if(mSurfaceView==null || !mIsVideoSizeKnown)
           return;

        //make sure resize mSurfaceView to match aspect ratio of video (so that when we go to fullscreen it is properly resized)
        ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();

        SdkLog.getLogger().log(Level.FINE, "setSurfaceSize screenWidth=" + availableWidth + "; screenHeight=" + availableHeight);
        SdkLog.getLogger().log(Level.FINE, "setSurfaceSize mVideoWidth=" + mVideoWidth + "; mVideoHeight="+ mVideoHeight);

        float horizontalRatio = ( float ) availableWidth / ( float ) mVideoWidth;
        float verticalRatio = ( float ) availableHeight / ( float ) mVideoHeight;
        // Taking the minimum keeps both sides within the box; the larger ratio would overflow one
        // dimension.
        float scale = Math.min( horizontalRatio, verticalRatio );

        SdkLog.getLogger().log(Level.FINE, "setSurfaceSize scale=" + scale);

        // The casts truncate, so the scaled size can be up to one pixel smaller than the exact
        // product.
        int scaledVideoWidth = ( int ) ( mVideoWidth * scale );
        int scaledVideoHeight = ( int ) ( mVideoHeight * scale );

        lp.width = scaledVideoWidth;
        lp.height = scaledVideoHeight;

        //invalidate the layout (and the video surface)
        SdkLog.getLogger().log(Level.FINE, "setSurfaceSize - setting layout in  landscape mode: " + lp.width + "/" + lp.height);

        // Setting the layout params again requests a new layout, which applies the new width and
        // height.
        mSurfaceView.setLayoutParams( lp );

    }
    //endregion



    //region Supporting classes

    public class SeekBarUpdater implements Runnable
    {
        /**
         * Alias of the enclosing player, used so run() reads its current fields on each tick.
         */
        private DaandExoPlayer player = DaandExoPlayer.this;
        private boolean live = false;

        /**
         * The live flag is sampled once here through isLive(), which can wait up to 30 seconds in
         * getDRMContent() if the content has not finished loading.
         */
        public SeekBarUpdater(boolean startFromBeginning)
        {
            this.live = isLive();
        }

        /**
         * Runs on the main thread about once a second, reporting whole seconds only while playing
         * non-live content; it keeps rescheduling while paused and stops only when mMediaPlayer is
         * null or stop() removes it.
         */
        public void run()
        {
            if (player.mMediaPlayer == null)
            {
                return;
            }

            if (!player.mMediaPlayer.isPlaying() || live || player.eventListener == null)
            {
                // for live streams we do not notify seek-bar updates
            }
            else
            {
                player.eventListener.onPlaybackProgress(player.getPlaybackPositionSeconds());
            }

            // Reposts the field rather than this, so after startVideoPlayback replaces
            // mSeekBarUpdater the new instance continues the chain.
            player.mainHandler.postDelayed(player.mSeekBarUpdater, 1000);
        }
    }
    //endregion


    //region playback related

    protected final DRMAgent getDRMAgent()
    {
        // Re-fetches the shared agent when the cached one is missing or reports that it is not
        // initialized.
        if (_drmAgent == null || !_drmAgent.isInitialized())
        {
            _drmAgent = CDDrmAgent.getInstance(drmDependencyContainer).getDRMAgent();
        }

        return _drmAgent;
    }

    /**
     * Returns the current running instance of DRM Content
     *
     * @return the current running instance of DRM Content
     */
    protected final synchronized DRMContent getDRMContent()
    {
        // Waits up to 30 seconds for the background load; synchronized so concurrent callers wait
        // on one fetch. A timeout, a failed load or a null result leaves _drmContent null, so the
        // next call tries the same task again; before any load was started the task is null, and
        // the resulting exception is logged and null returned.
        if(_drmContent == null)
        {
            try
            {
                _drmContent = _contentLoadTask.get(30, TimeUnit.SECONDS);
                if (_drmContent == null)
                {
                    SdkLog.getLogger().log(Level.SEVERE, "Error occurred while loading DRM content, received null instance");
                }
            }
            catch (Exception e)
            {
                SdkLog.getLogger().log(Level.SEVERE, "Error occurred while loading DRM content: " + e.getMessage(), e);
            }

        }

        return _drmContent;
    }
    //endregion

    //region content loading

    /**
     * Loads the content descriptor in background thread
     * <p>
     * Caution: You MUST not interact with the UI in background thread, calling _drmAgent.getDRMContent(...)
     * directly from the UI thread may freeze the UI
     *
     * @param contentURI      to be loaded
     * @param contentScheme   scheme of the content
     * @param drmScheme       scheme of the DRM used to protect the content
     * @param contentCustomData custom data attached to the loaded content
     */
    protected void loadContentAsync(final URI contentURI, final DRMContentFormat contentScheme, final DRMScheme drmScheme, final String contentCustomData)
    {
        // A load starts only when no content is held; a second play() without stop() keeps the
        // earlier content and task.
        if (contentURI != null && _drmContent == null)
        {
            _contentLoadTask = new AsyncTask<Object, Object, DRMContent>()
            {
                @Override
                protected final DRMContent doInBackground(Object[] params)
                {
                    try
                    {
                        // Runs on the AsyncTask worker thread; any exception becomes a null
                        // result, which getDRMContent() logs as a null instance.
                        DRMContent content = getDRMAgent().getDRMContent(contentURI, contentScheme, drmScheme);
                        content.setCustomData(contentCustomData);
                        return content;
                    }
                    catch (Exception e)
                    {
                        SdkLog.getLogger().log(Level.SEVERE, "Error while loading descriptor: " + e.getMessage(), e);
                        return null;
                    }
                }
            };

            // execute() uses AsyncTask's default serial executor, so the open task that play()
            // starts right after this one runs only once this load has finished.
            _contentLoadTask.execute();
        }
    }
    //endregion

    //region MediaPlayer.OnXXXXlistener interface methods

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height)
    {
        // The position is read only for the log line below.
        long time=0;

        if (mediaPlayer != null)
            time = mediaPlayer.getCurrentPosition();

        SdkLog.getLogger().log(Level.FINEST, "onVideoSizeChanged called: " + time + "(" + width + "/" + height + ")");

        // events reporting a zero dimension are ignored
        if(width==0 || height==0)
        {
            SdkLog.getLogger().log(Level.SEVERE, "invalid video width(" + width + ") or height(" + height + ")");
            return;
        }

        // With resizing allowed, only the first nonzero size since the last stop() is kept, later
        // changes do not overwrite it, and the view is fitted to the screen size from initArgs;
        // with resizing avoided, the size goes to the listener with an aspect value of 1.0
        // instead.
        if(!initArgs.getAvoidSurfaceResizing()) {
            if (mVideoWidth == 0) {
                mVideoWidth = width;
                mVideoHeight = height;
            }

            mIsVideoSizeKnown = true;

            if (initArgs != null)
                resize(initArgs.getScreenWidth(), initArgs.getScreenHeight());
        }
        else if (initArgs.getEventListener() != null)
            initArgs.getEventListener(). onVideoSizeChanged(width,height,1.0f);

        // Starts playback when the player is prepared, playback was not started yet, and the size
        // is known. When surface resizing is avoided, mIsVideoSizeKnown is never set here, so this
        // path does not start playback.
        if (!mediaPlayer.isPlaying() && mIsVideoReadyToBePlayed && mIsVideoSizeKnown && mSubtitleThread == null)
        {
            // mSubtitleThread still being null shows that startVideoPlayback has not run, so this
            // path cannot start playback twice.
            SdkLog.getLogger().log(Level.FINE, "Starting videoplayback after video size changed and we aint playing yet");
            startVideoPlayback(mediaPlayer);
        }
    }

    /**
     * Consumes a pending cancel request: stop() tears everything down and notifies
     * onPlaybackStopped, and clearing the flag means one request cancels only once.
     */
    protected boolean shouldCancelPlayer()
    {
        if (this.cancelRequested)
        {
            SdkLog.getLogger().log(Level.FINE, "Player is cancelling itself");
            this.stop();
            this.cancelRequested = false;
            return true;
        }

        return false;
    }

    /**
     * Marks the player ready and starts playback unless a cancel is pending; a size event arriving
     * later sees mSubtitleThread set and does not start it again.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer)
    {
        SdkLog.getLogger().log(Level.FINE, "onPrepared called");


        mIsVideoReadyToBePlayed = true;
        initializing = false;
        if (!shouldCancelPlayer())
        {
            startVideoPlayback(mediaPlayer);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer)
    {
        if(eventListener!=null)
            eventListener.onSeekComplete();
    }

    /**
     * IO and timeout errors are reported as OPERATION_TIME_OUT and every other event type as
     * PLAYER_GENERAL, with the event name as the reason; the method returns true for every event.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, MediaPlayer.OnErrorEventType onErrorEventType, Object o)
    {
        String errorReason = "Error received: " + onErrorEventType.name();
        SdkLog.getLogger().log(Level.WARNING, "onError: " + errorReason);

        initializing = false;
        if (eventListener != null)
        {
            if((onErrorEventType.equals(MediaPlayer.OnErrorEventType.MEDIA_ERROR_IO))||
                    (onErrorEventType.equals(MediaPlayer.OnErrorEventType.MEDIA_ERROR_TIMED_OUT)))
                eventListener.onError(PlaybackEventListener.PlaybackErrorType.OPERATION_TIME_OUT, errorReason);
            else
                eventListener.onError(PlaybackEventListener.PlaybackErrorType.PLAYER_GENERAL, errorReason);
        }

        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, MediaPlayer.OnInfoEventType onInfoEventType, Object o)
    {
        SdkLog.getLogger().log(Level.FINE, "onInfo what: " + onInfoEventType);
        // Apart from rendering start, only buffering begin and end are passed on; other info
        // events are logged and ignored.
        switch (onInfoEventType)
        {
            case MEDIA_INFO_VIDEO_RENDERING_START:
                //Apply the initial subtitle selection once rendering has started
                setCCSelection(eventListener != null ? eventListener.getInitialSubtitleTrack() : null);

                break;

            case MEDIA_INFO_BUFFERING_START:

                if (eventListener != null)
                    eventListener.onBufferingBegin();
                break;

            case MEDIA_INFO_BUFFERING_END:
                if(eventListener!=null)
                    eventListener.onBufferingEnd();

                break;

            default: // Do Nothing;
        }


        return true;

    }

    /**
     * The subtitle thread starts before the player so subtitles that onSubtitle queues from the
     * first frames are drained; the progress updater first fires one second later. A start offset
     * of 90 seconds becomes seekTo(90000) right after start().
     */
    protected void startVideoPlayback(MediaPlayer mediaPlayer)
    {
        SdkLog.getLogger().log(Level.FINE, "Starting video playback");

        SdkLog.getLogger().log(Level.FINE, "Starting subtitle handler thread");

        // A new handler and thread are created each time; stop() interrupts the thread and drops
        // both references.
        mSubtitleHandler = new SubtitleHandler();
        mSubtitleThread = new Thread(mSubtitleHandler);

        mSubtitleThread.start();
        SdkLog.getLogger().log(Level.FINE, "Subtitle handler thread started");

        mSeekBarUpdater = new SeekBarUpdater(false);
        mainHandler.postDelayed(mSeekBarUpdater, 1000);

        mediaPlayer.start();


        int startPos = mStartPositionSeconds * 1000;
        if(startPos > 0)
        {
            SdkLog.getLogger().log(Level.FINE, "Start from: " + startPos);
            mMediaPlayer.seekTo(startPos);
        }

        SdkLog.getLogger().log(Level.FINE, "Started");

        initializing = false;
        // A cancel requested while the player was preparing stops it right after start, and
        // onPlaybackStarted is then not sent.
        if(!shouldCancelPlayer()) {
            if (eventListener != null)
                eventListener.onPlaybackStarted();
        }
    }
//endregion




    @Override
    public boolean isLive()
    {
        // Can wait up to 30 seconds in getDRMContent() when the content is still loading, and is
        // false when the content could not be loaded.
        return this.getDRMContent() != null && this.getDRMContent().isLive();
    }

    @Override
    public int getPlayerState()
    {
        // States are checked in priority order: playing, then paused, then initializing, else
        // NONE.
        int retVal;

        if (this.mMediaPlayer != null && this.mMediaPlayer.isPlaying())
        {
            retVal = IMediaPlayer.PlayerState.PLAYING.getValue();
        }
        else if (this.paused)
        {
            retVal = IMediaPlayer.PlayerState.PAUSED.getValue();
        }
        else if (this.initializing)
        {
            retVal = IMediaPlayer.PlayerState.INITIALIZING.getValue();
        }
        else
        {
            retVal = IMediaPlayer.PlayerState.NONE.getValue();
        }

        return retVal;
    }

    @Override
    public long getPlaybackPositionSeconds()
    {
        long time = 0L;

        if (this.mMediaPlayer != null)
        {
            // Integer division truncates, so 5999 ms reports 5 seconds.
            time = this.mMediaPlayer.getCurrentPosition() / 1000;
        }

        return time;
    }


    @Override
    public long getContentDuration()
    {
        long retVal;

        if (this.mMediaPlayer != null)
        {
            // Duration in milliseconds from the player, or 0 when no player exists.
            retVal = this.mMediaPlayer.getDuration();
        }
        else
        {
            retVal = 0;
        }

        return retVal;
    }

    @Override
    public long getContentDurationSeconds()
    {
        // Truncates to whole seconds; 125500 ms gives 125.
        return  this.getContentDuration() / 1000;
    }

    @Override
    public boolean getIsLiveStream()
    {
        return this.isLive();
    }

    @Override
    public void setAudioSelection(Integer audioTrackIndex)
    {
        // Refuses to switch while the player is missing or getPlayerState reports INITIALIZING,
        // and only logs then.
        if (this.mMediaPlayer != null && this.getPlayerState() != IMediaPlayer.PlayerState.INITIALIZING.getValue())
        {
            // The index is looked up in the content's audio track list; an index outside that list
            // throws from get().
            DRMContent.AudioTrack selectedTrack = this.getDRMContent().getAudioTracks().get(audioTrackIndex);
            // MP4 detection only looks at the lowercased URI ending, so both ".../film.mp4" and
            // ".../film.MP4" match.
            boolean mp4Content = (this.getDRMContent() != null && this.getDRMContent().getOriginalContentURI().toString().toLowerCase().endsWith("mp4"));

            //Audio track switching is skipped for MP4 content
            if (!mp4Content && !AudioTrackHelper.isSame(selectedTrack, this.getDRMContent().getAudioTrack()))
            {
                this.mMediaPlayer.setAudioTrack(selectedTrack);

                //To force MediaPlayer to use the reselected audio track immediately,
                //perform a seek operation one millisecond back from the current position.
                long seekPosition = this.mMediaPlayer.getCurrentPosition() > 0 ? this.mMediaPlayer.getCurrentPosition() - 1 : this.mMediaPlayer.getCurrentPosition();
                // At position 0 the seek stays at 0 instead of -1; at 45200 ms it seeks to 45199.
                this.mMediaPlayer.seekTo(seekPosition);
            }
        }
        else
        {
            SdkLog.getLogger().log(Level.SEVERE, "Trying to update player, but it is not yet instantiated");
        }
    }

    @Override
    public void setCCSelection(Integer subtitleTrackIndex)
    {
        // A null or negative index clears subtitles; any other index selects from the player's
        // subtitle tracks, and get() throws if it is out of range.
        if (this.mMediaPlayer != null)
        {
            if (subtitleTrackIndex != null && subtitleTrackIndex >= 0)
            {
                DRMContent.SubtitleTrack selectedTrack = this.mMediaPlayer.getSubtitleTracks().get(subtitleTrackIndex);

                // The track is set only when it differs from the content's current subtitle track.
                if (!SubtitleTrackHelper.isSame(selectedTrack, this.getDRMContent().getSubtitleTrack()))
                {
                    this.mMediaPlayer.setSubtitleTrack(selectedTrack);
                }

            }
            else
            {
                // The handler is null before playback starts; when present, it posts a clear to
                // the view so old text disappears immediately.
                if (this.mSubtitleHandler != null)
                {
                    this.mSubtitleHandler.postSubtitleToView(null);
                }
                this.mMediaPlayer.setSubtitleTrack(DRMContent.NO_SUBTITLE_TRACK);
            }
        }
        else
        {
            SdkLog.getLogger().log(Level.SEVERE, "Trying to update player, but it is not yet instantiated");
        }
    }

    @Override
    public void play(AcquireLicenseRequest licenseRequest,
                     String contentUrl,
                     Enums.MediaFormatType mediaFormat,
                     boolean isDrmProtected,
                     int startOffsetSeconds,
                     Enums.CaptionTypePreference captionTypePreference,
                     List<SideloadedCaption> sideLoadedCaptions,
                     Integer videoQualityLevel)
    {
        DaandExoPlayer player = this;
        // getPlayerState reports INITIALIZING from here until prepare, start or a failure resets
        // the flag.
        initializing = true;

        this.mStartPositionSeconds = startOffsetSeconds;
        URI uri = URI.create(contentUrl);

        SdkLog.getLogger().log(Level.INFO, "Loading drmContent");
        // Protected content is opened with the PLAYREADY scheme and other content as CLEARTEXT;
        // the format is derived from the URL and the requested media type, and no custom data is
        // attached.
        loadContentAsync(uri,
                ContentHelper.getContentFormatFromUrl(uri, mediaFormat),
                isDrmProtected ? DRMScheme.PLAYREADY : DRMScheme.CLEARTEXT,
                null);

        mOriginalURI= URI.create(contentUrl);

        // The second task opens the loaded content; with the serial executor it starts after the
        // load task. Its onPostExecute runs on the main thread and handles only error results,
        // while a DRMContent result means the open path ran and needs nothing more there.
        new AsyncTask<Object,Object,Object>()
        {
            @Override
            protected final void onPostExecute(Object result)
            {
                // An error-type result is forwarded as is; a DRMAgentException becomes DRM_GENERAL
                // with its DRMError text when present, and any other exception becomes DRM_GENERAL
                // with the exception itself.
                if (result instanceof Exception || result instanceof PlaybackEventListener.PlaybackErrorType)
                {
                    initializing = false;
                    if (result instanceof PlaybackEventListener.PlaybackErrorType && player.eventListener != null)
                    {
                        player.eventListener.onError((PlaybackEventListener.PlaybackErrorType) result, null);
                    }
                    else if (result instanceof DRMAgentException && player.eventListener != null)
                    {
                        DRMAgentException drmAgentException = (DRMAgentException) result;
                        SdkLog.getLogger().log(Level.SEVERE, "DRM agent exception occurred during initialization/opening of content: " + drmAgentException.getMessage(), drmAgentException);
                        String err = "DRM ERROR: " + (drmAgentException.getDRMError() != null ? drmAgentException.getDRMError().toString() : drmAgentException.getMessage());
                        player.eventListener.onError(PlaybackEventListener.PlaybackErrorType.DRM_GENERAL, err);
                    }
                    else if (result instanceof Exception && player.eventListener != null)
                    {
                        Exception e = (Exception) result;
                        SdkLog.getLogger().log(Level.SEVERE, "Error occurred during initialization/opening of content: " + e.getMessage(), e);
                        player.eventListener.onError(PlaybackEventListener.PlaybackErrorType.DRM_GENERAL, e);
                    }
                }
            }

            @Override
            protected final Object doInBackground(Object... params)
            {
                Object retVal;

                try
                {
                    // Waits here for the load task, up to 30 seconds; a null result ends with
                    // CANNOT_OPEN_CONTENT_ERROR.
                    DRMContent contentToPlay = player.getDRMContent();


                    if (contentToPlay == null)
                    {
                        retVal = PlaybackEventListener.PlaybackErrorType.CANNOT_OPEN_CONTENT_ERROR;
                    }
                    else
                    {
                        // The DRM error callback is registered before the rights check, so it is
                        // in place for every open attempt on loaded content.
                        player.setupDRMCallbackListener();

                        //Check if initialize method was called previously by looking up the session store
                        //If Init was successfully called previously, we'll store a value as 'true' in this Session Store Hashmap
                        if(contentToPlay.getDRMContentSessionStore().get("INITIALIZED") != null)
                        {
                            // Content already marked INITIALIZED returns here without a rights
                            // check and without creating or preparing a player.
                            retVal = contentToPlay;
                        }
                        else
                        {
                            //initialize
                            retVal = contentToPlay;

                            boolean proceedWithInit = true;
                            // Only protected content is checked: EXPIRED gives LICENSE_EXPIRED,
                            // RIGHTS_IN_FUTURE gives LICENSE_UNAVAILABLE, VALID or
                            // RIGHTS_ON_DEMAND proceed, and any other type gives
                            // LICENSE_UNAVAILABLE.
                            if (contentToPlay.isProtected())
                            {
                                DRMRights.DRMRightsType type = contentToPlay.getDRMRights().getDRMRightsType();

                                if (type == DRMRights.DRMRightsType.EXPIRED)
                                {
                                    retVal =PlaybackEventListener.PlaybackErrorType.LICENSE_EXPIRED;
                                    proceedWithInit = false;
                                }
                                else if (type == DRMRights.DRMRightsType.RIGHTS_IN_FUTURE)
                                {
                                    retVal =PlaybackEventListener.PlaybackErrorType.LICENSE_UNAVAILABLE;
                                    proceedWithInit = false;
                                }
                                else if (type == DRMRights.DRMRightsType.VALID || type == DRMRights.DRMRightsType.RIGHTS_ON_DEMAND)
                                {
                                    SdkLog.getLogger().log(Level.FINE, "Rights available or on-demand, initiating initialization: " + player.getElapsedTime());
                                }
                                else
                                {
                                    retVal =PlaybackEventListener.PlaybackErrorType.LICENSE_UNAVAILABLE;
                                    proceedWithInit = false;
                                }
                            }
                            if (proceedWithInit)
                            {
                                SdkLog.getLogger().log(Level.FINE, "Opening Content: " + player.getElapsedTime());

                                // HDMI control uses the cached _drmAgent field directly rather
                                // than going through getDRMAgent().
                                ActivityHelper.setupHDMIControl(player.appContext, player._drmAgent, player.mHdmiControl);
                                SdkLog.getLogger().log(Level.FINE, "Figured caption type: " + captionTypePreference.toString());

                                // Sideloaded captions are used only when the preference is
                                // SideloadedOnly or SideLoadedOverInStream and the list has at
                                // least one entry.
                                if ((captionTypePreference == Enums.CaptionTypePreference.SideloadedOnly || captionTypePreference == Enums.CaptionTypePreference.SideLoadedOverInStream) && ListUtil.isNotNullOrEmpty(sideLoadedCaptions))
                                {
                                    ActivityHelper.setupSelectedSubtitleTrack(contentToPlay, sideLoadedCaptions);
                                }

                                DaandExoContentInfo contentInfo = new DaandExoContentInfo(player.getDRMContent());
                                // The listener receives content information with a position of 0
                                // before the player exists.
                                MediaPlaybackInfo playbackInfo = new MediaPlaybackInfo(0, contentInfo);

                                if (player.eventListener != null)
                                {
                                    player.eventListener.onPlaybackContentInformationAvailable(playbackInfo);
                                }



                                boolean contentCached = false;
                                // Only a COMPLETE cache counts; a partial or missing cache goes to
                                // the quality-level selection instead.
                                DRMCacheInfo cacheInfo = (contentToPlay != null && contentToPlay.hasCachedData()) ? contentToPlay.getDRMCacheInfo() : null;

                                if (cacheInfo != null)
                                {
                                    DRMCacheState state = cacheInfo.getDRMCacheState();
                                    if (DRMCacheState.COMPLETE == state)
                                    {
                                        contentCached = true;
                                    }
                                }
                                if (contentCached)
                                {
                                    DRMAgentConfiguration agentConfig = player._drmAgent.getDRMAgentConfiguration();
                                    player._drmAgent.setDRMAgentConfiguration(agentConfig);


                                    // Fully cached content is set up with its cached quality level
                                    // and audio and subtitle tracks, and the download listener
                                    // records the cached duration in mCurrentCachedDuration.
                                    ActivityHelper.setupDownloadAndPlay(contentToPlay, player.new CachedDurationCapturingDownloadEventListener(), contentToPlay.getDRMCacheInfo().getCachedVideoQualityLevel(),
                                            contentToPlay.getDRMCacheInfo().getCachedAudioTracks(), contentToPlay.getDRMCacheInfo().getCachedSubtitleTracks());
                                }
                                else
                                {
                                    ActivityHelper.setupSelectedVideoQualityLevels(contentToPlay, videoQualityLevel);
                                }

                                // Marks the content so a later play() on the same content object
                                // takes the early return above.
                                contentToPlay.getDRMContentSessionStore().put("INITIALIZED", true);

                                if (player.getDRMContent() == null && player.eventListener != null)
                                {
                                    SdkLog.getLogger().log(Level.SEVERE, "No DRM content initialized, can't do anything");
                                    player.initializing = false;
                                    // This branch and the null-player branch below call onError
                                    // directly on the worker thread, while the catch blocks post
                                    // their errors to the main thread.
                                    player.eventListener.onError(PlaybackEventListener.PlaybackErrorType.INITIALIZATION_ERROR, null);
                                }
                                else
                                {
                                    try
                                    {
                                        // The player is created from the loaded content using the
                                        // application context.
                                        player.mMediaPlayer = player.getDRMContent().retrieveMediaPlayer(player.appContext);

                                        if (player.mMediaPlayer == null && player.eventListener != null)
                                        {
                                            player.initializing = false;
                                            player.eventListener.onError(PlaybackEventListener.PlaybackErrorType.INITIALIZATION_ERROR, new NullPointerException("Media player cannot be null"));
                                        }
                                        else
                                        {
                                            SdkLog.getLogger().log(Level.FINE, "Media player retrieved");
                                            SdkLog.getLogger().log(Level.FINE, "Content opened: " + player.getElapsedTime());
                                            SdkLog.getLogger().log(Level.FINE, "Initialization complete");

                                            SdkLog.getLogger().log(Level.FINE, "Seems surface view is visible, will kick off player");
                                            // All eight player callbacks point at this object
                                            // before prepareAsync(), so onPrepared and the size
                                            // and info events reach it.
                                            player.setMediaListeners(player);
                                            // The initial audio track is applied only when there
                                            // is more than one track; a null index from the
                                            // listener passes a null track to setupSelectedAudio.
                                            if (player.mMediaPlayer.getAudioTracks().size() > 1 )
                                            {
                                                Integer audioIndex = (player.eventListener != null) ? player.eventListener.getInitialAudioTrack() : null;
                                                DRMContent.AudioTrack trackToPlay = (audioIndex != null) ? (DRMContent.AudioTrack) player.mMediaPlayer.getAudioTracks().get(audioIndex) : null;
                                                ActivityHelper.setupSelectedAudio(player.mMediaPlayer, trackToPlay);
                                            }

                                            if(player.mSurfaceView != null)
                                            {
                                                if(player.mSurfaceView instanceof  TextureView)
                                                {
                                                    // For a TextureView this is the Surface created when
                                                    // its texture became available, or null if that had
                                                    // not happened yet.
                                                    player.mMediaPlayer.setSurface(player.mPlayerSurface);
                                                }
                                                else if(player.mSurfaceView instanceof  SurfaceView)
                                                {
                                                    player.mMediaPlayer.setDisplay(player.mSurfaceHolder);
                                                }
                                                player.mMediaPlayer.setScreenOnWhilePlaying(true);
                                            }
                                            else
                                            {
                                                SdkLog.getLogger().log(Level.SEVERE, "****** mSurfaceView******* is NULL");
                                            }

                                            // Preparation finishes asynchronously; onPrepared then
                                            // starts playback.
                                            player.mMediaPlayer.prepareAsync();
                                        }
                                    }
                                    catch (final DRMAgentException e)
                                    {
                                        SdkLog.getLogger().log(Level.FINE, "Error while initializing for play: " + e.getMessage(), e);
                                        final DRMError error = e.getDRMError();

                                        if (player.eventListener != null)
                                        {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public final void run()
                                                {
                                                    player.eventListener.onError(PlaybackEventListener.PlaybackErrorType.DRM_GENERAL, error != null ? error.toString() : e.getMessage());
                                                }
                                            });
                                        }
                                        player.initializing = false;
                                    }
                                    catch (final Exception e)
                                    {
                                        player.initializing = false;

                                        SdkLog.getLogger().log(Level.FINE, "Error while initializing for play: " + e.getMessage(), e);
                                        if (player.eventListener != null)
                                        {
                                            Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable()
                                            {
                                                @Override
                                                public final void run()
                                                {
                                                    player.eventListener.onError(PlaybackEventListener.PlaybackErrorType.INITIALIZATION_ERROR, e.toString());
                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                catch (Exception e)
                {
                    // Exceptions outside the inner try become the task result and are reported by
                    // onPostExecute.
                    retVal=e;
                }
                return retVal;
            }
        }.execute();
    }

    /**
     * The listener reacts to any error from the shared agent: if playing, it detaches all player
     * callbacks, saves the current position for resume and stops the player, and in every case it
     * reports DRM_GENERAL.
     */
    protected void setupDRMCallbackListener()
    {
        DaandExoPlayer player = this;

        _drmCallbackListener = new AbstractDRMCallbackListener()
        {
            @Override
            public void errorReceived(final DRMError drmError, URI uri)
            {
                SdkLog.getLogger().log(Level.WARNING, "Received error from the DRM agent: " + drmError);



                if (player.mMediaPlayer != null && player.mMediaPlayer.isPlaying())
                {
                    // Passing null clears every player callback, so the stop below sends no
                    // further events to this object.
                    player.setMediaListeners(null);

                    long lastKnownPosition = player.mMediaPlayer.getCurrentPosition();
                    // The position in milliseconds and the original URI go to Tools.saveStartFrom,
                    // which onCompletion's preference cleanup later pairs with.
                    Tools.saveStartFrom(player.appContext,lastKnownPosition,mOriginalURI);

                    player.mMediaPlayer.stop();
                }

                SdkLog.getLogger().log(Level.WARNING, "Media player finished, will head back to ");

                if (player.eventListener != null)
                {
                    player.eventListener.onError(PlaybackEventListener.PlaybackErrorType.DRM_GENERAL, drmError.toString());
                }
            }
        };

        // Register the callback for DRM errors.
        CDDrmAgent.getInstance(drmDependencyContainer).getDRMAgent().addDRMCallbackListener(_drmCallbackListener);
    }

    /**
     * Requires mMediaPlayer to be set; the argument is cast to each of the eight listener
     * interfaces, so it must implement all of them or be null, and null clears them all.
     */
    protected void setMediaListeners(Object listener)
    {
        mMediaPlayer.setOnInfoListener((MediaPlayer.OnInfoListener) listener);
        mMediaPlayer.setOnErrorListener((MediaPlayer.OnErrorListener) listener);
        mMediaPlayer.setOnBufferingUpdateListener((MediaPlayer.OnBufferingUpdateListener) listener);
        mMediaPlayer.setOnCompletionListener((MediaPlayer.OnCompletionListener) listener);
        mMediaPlayer.setOnPreparedListener((MediaPlayer.OnPreparedListener) listener);
        mMediaPlayer.setOnVideoSizeChangedListener((MediaPlayer.OnVideoSizeChangedListener) listener);
        mMediaPlayer.setOnSeekCompleteListener((MediaPlayer.OnSeekCompleteListener) listener);
        mMediaPlayer.setOnTimedTextListener((MediaPlayer.OnTimedTextListener) listener);
    }

    @Override
    public void pause()
    {
        // Only a playing player is paused, so paused never becomes true for a player that is
        // preparing or stopped.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
        {
            paused = true;
            mMediaPlayer.pause();
        }
    }

    @Override
    public void resume()
    {
        // If we have not started playing yet then we cant call resume
        if (!(mMediaPlayer == null || getDRMContent() == null))
        {
            // Rights of protected content are checked again on every resume, because they can
            // expire during playback.
            if (getDRMContent().isProtected())
            {
                DRMRights rights = getDRMContent().getDRMRights();
                DRMRights.DRMRightsType rightsType = rights.getDRMRightsType();

                //The following block will provide runtime updates to client apps when a playback event occurs causing rights to expire or any other reason
                if (!(rightsType == DRMRights.DRMRightsType.VALID || rightsType == DRMRights.DRMRightsType.RIGHTS_ON_DEMAND))
                {
                    // With a listener, any rights type other than VALID or RIGHTS_ON_DEMAND is
                    // reported as LICENSE_UNAVAILABLE and the player stays paused.
                    if (eventListener != null)
                    {
                        eventListener.onError(PlaybackEventListener.PlaybackErrorType.LICENSE_UNAVAILABLE, "DRMRights: " + rightsType.toString());
                        return;
                    }

                }
            }

            paused = false;
            mMediaPlayer.start();
        }
    }

    @Override
    public void stop()
    {
        // Resetting the size and readiness flags first means the next play() records the new video
        // size and onVideoSizeChanged cannot restart a stopped session.
        paused = false;

        mVideoWidth=0;
        mVideoHeight=0;

        mIsVideoReadyToBePlayed=false;
        mIsVideoSizeKnown=false;

        if (mSubtitleThread != null)
        {
            // Interruption ends the subtitle loop at its next poll, sleep or loop check; the text
            // is cleared here because a pending subtitle can be skipped by showSubtitle once the
            // thread is interrupted.
            mSubtitleThread.interrupt();
            mSubtitleThread = null;
            mSubtitleHandler = null;
            subtitleView.setText("");
        }
        mIsVideoReadyToBePlayed = false;

        // Removing the updater stops the one-second progress chain.
        mainHandler.removeCallbacks(mSeekBarUpdater);

        if (this.mMediaPlayer != null)
        {
            // Display detach, reset and release happen in that order before the reference is
            // dropped, so getPlayerState and the getters report an idle player afterwards.
            this.mMediaPlayer.setDisplay(null);
            this.mMediaPlayer.reset();
            this.mMediaPlayer.release();
            this.mMediaPlayer = null;
        }

        // Unregister broadcast receiver
        DRMAgent agent = CDDrmAgent.getInstance((ICDDrmAgentInitDependencyContainer)this.appContext.getApplicationContext()).getDRMAgent();
        if (this._drmCallbackListener != null)
        {
            // Removes only the callback listener held in _drmCallbackListener.
            agent.removeDRMCallbackListener(this._drmCallbackListener);
        }

        agent.removeHDMIBroadcastReceiver(this.appContext);

        // Content is released only when not already RELEASED; clearing the task as well makes the
        // next play() start a fresh load.
        if (this._drmContent != null && this._drmContent.getDRMContentState() != DRMContentState.RELEASED)
        {
            this._drmContent.release();
            this._drmContent = null;
            this._contentLoadTask = null;
        }

        // The stopped notification is sent on the calling thread, which for shouldCancelPlayer is
        // the main thread.
        if (eventListener != null)
        {
            SdkLog.getLogger().log(Level.FINE, "Calling stop playback");
            (eventListener).onPlaybackStopped();
        }
        else
        {
            SdkLog.getLogger().log(Level.FINE, "Playback event listener is null!!!");
        }
    }

    @Override
    public int seekTo(int msec)
    {
        if (this.mMediaPlayer != null)
        {
            // Without a player the request is ignored, yet the requested position is still
            // returned.
            this.mMediaPlayer.seekTo(msec);
        }

        return msec;
    }

    @Override
    public boolean isCancelled()
    {
        return cancelRequested;
    }

    @Override
    public void setIsCancelled(boolean cancel)
    {
        this.cancelRequested = cancel;

    }

    protected long getElapsedTime()
    {
        // Wall-clock milliseconds, used in the open-progress log lines.
        return System.currentTimeMillis();
    }

    @Override
    public void onSubtitle(MediaPlayer mediaPlayer, Subtitle subtitle)
    {
        // Queued for SubtitleHandler unless the player renders subtitles itself; at 20 queued
        // entries add() throws.
        if (!mPlayerSuppliesSubtitles)
        {
            _queuedSubtitles.add(subtitle);
        }
    }

    /**
     * Accepts "rgba(r,g,b,a)" with plain integer components, passing alpha first to Color.argb, so
     * "rgba(255,0,0,128)" gives half-transparent red; components with spaces or decimals make
     * parseInt throw out of this method. Any other string goes to Color.parseColor, for example
     * "#FF0000", and unparseable values give TRANSPARENT.
     */
    public static int getAndroidColor(String color)
    {
        if (color.startsWith("rgba("))
        {
            int i = 5;
            // Skips the five characters of "rgba(" and drops a closing parenthesis when present.
            String components = color.substring(i, color.endsWith(")") ? color.length() - 1 : color.length());
            String cols[] = components.split(",");

            return Color.argb(Integer.parseInt(cols[3]),
                    Integer.parseInt(cols[0]),
                    Integer.parseInt(cols[1]),
                    Integer.parseInt(cols[2]));
        }
        else
        {
            try
            {
                return Color.parseColor(color);
            }
            catch (Exception e)
            {
                if("transparent".equals(0))
                {

                }
            }
        }
        return Color.TRANSPARENT;

    }

    /**
     * Runs on the subtitle thread started by startVideoPlayback and shows one subtitle at a time,
     * so while one subtitle is on screen the following queued ones wait.
     */
    public class SubtitleHandler implements Runnable
    {

        @Override
        public void run()
        {
            while (!Thread.currentThread().isInterrupted())
            {
                try
                {
                    // The one-second poll timeout lets the loop recheck the interrupt flag even
                    // when no subtitles arrive.
                    Subtitle sub = _queuedSubtitles.poll(1000, TimeUnit.MILLISECONDS);

                    if (sub != null)
                    {
                        SdkLog.getLogger().log(Level.FINE,"Recieved subtitle: " + sub.toString());

                        // The empty marker is compared by identity and clears the view.
                        if (sub == Subtitle.NO_SUBTITLE)
                        {
                            SdkLog.getLogger().log(Level.FINE, "Clearning subtitle");
                            showSubtitle(null);
                            continue;
                        }

                        long positionMs = -1;
                        // Subtitles that arrive while the player is paused or missing are dropped
                        // with a log line, not kept for later.
                        if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                        {
                            if (mMediaPlayer != null)
                            {
                                positionMs = mMediaPlayer.getCurrentPosition();
                            }

                            Interval interval = sub.getInterval();

                            // When interval.before(0) holds, the subtitle is shown and stays until
                            // a clear or the next subtitle; otherwise it is shown only if the
                            // current position lies inside its interval, and one outside is
                            // discarded.
                            if (interval.before( 0))
                            {
                                showSubtitle(sub);
                            }
                            else if (interval.contains(positionMs))
                            {
                                showSubtitle(sub);
                                // Checks the position every 300 ms while it is inside the
                                // interval, then clears; once the player is gone, -1 is used as
                                // the position.
                                while (interval.contains(positionMs))
                                {
                                    Thread.sleep(300);
                                    if (mMediaPlayer != null)
                                    {
                                        positionMs = mMediaPlayer.getCurrentPosition();
                                    }
                                    else
                                    {
                                        positionMs = -1;
                                    }
                                }
                                showSubtitle(null);
                            }
                        }
                        else
                        {
                            SdkLog.getLogger().log(Level.FINE, "Got subtitle but player not in valid state");
                        }
                    }
                }
                catch (InterruptedException e)
                {
                    // An interrupt from stop() during the wait or poll exits the thread without
                    // the final clear, which stop() does itself.
                    break;
                }
                catch (Exception e)
                {
                    // Any other failure is logged and the loop goes on with the next subtitle.
                    SdkLog.getLogger().log(Level.SEVERE, "Error while processing subtitle: " + e.getMessage(), e);
                }
            }
        }

        /**
         * After an interrupt nothing more is posted, so a stopping thread does not write text
         * after stop() cleared the view.
         */
        private void showSubtitle(final Subtitle subtitle)
        {
            if (!Thread.currentThread().isInterrupted())
            {
                postSubtitleToView(subtitle);
            }
        }

        /**
         * All view changes run on the main thread through mainHandler; null clears the text.
         * setCCSelection also calls this directly to clear subtitles.
         */
        private void postSubtitleToView(final Subtitle subtitle)
        {
            DaandExoPlayer.this.mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    TextView subtitleView = DaandExoPlayer.this.subtitleView;
                    if (subtitleView != null)
                    {
                        if (subtitle != null)
                        {
                            DaandExoPlayer player = DaandExoPlayer.this;
                            // A subtitle that carries its own spannable is used as is; otherwise
                            // the text is built from fragments, with a line break appended before
                            // each new-line fragment.
                            boolean hasSpannable = subtitle.getSpannableStringBuilder() != null;

                            SpannableStringBuilder spannable = hasSpannable ? subtitle.getSpannableStringBuilder() : new SpannableStringBuilder();
                            List<TextFragment> fragments = subtitle.getTextFragments();

                            if (!hasSpannable && fragments != null)
                            {
                                for (TextFragment frag : fragments)
                                {
                                    if (frag.isNewLine())
                                    {
                                        spannable.append("\n");
                                    }

                                    spannable.append(frag.getFullText());
                                }
                            }

                            // With advanced caption settings on, the style manager receives the
                            // view and the text, and the setText below runs only on the other
                            // branch.
                            if (ACCaptionStyleManager.getInstance(player.appContext).shouldUseAdvancedClosedCaptionSettings())
                            {
                                ACCaptionStyleManager.getInstance(player.appContext).updateSubtitleStyle(subtitleView, spannable);
                            }
                            else
                            {
                                // Per-fragment spans are applied only when the text was built here
                                // from fragments, since their offsets follow that construction.
                                if (!hasSpannable)
                                {
                                    int start = 0;
                                    int end;

                                    for (TextFragment fragment : subtitle.getTextFragments())
                                    {
                                        // A fragment with text "abc" starting at 4 and marked as a
                                        // new line gets a span from 4 to 8, and the next fragment
                                        // starts at 8.
                                        int textEnd = start + fragment.getText().length();
                                        end = textEnd + (fragment.isNewLine() ? 1 : 0);

                                        Style fragmentStyle = fragment.getStyle();

                                        if (fragmentStyle != null)
                                        {
                                            boolean bold = false;
                                            boolean italic = false;

                                            if (fragmentStyle.mFontStyle != null)
                                            {
                                                switch (fragmentStyle.mFontStyle)
                                                {
                                                    case ITALIC:
                                                        italic = true;
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }

                                            if (fragmentStyle.mFontWeight != null)
                                            {
                                                switch (fragmentStyle.mFontWeight)
                                                {
                                                    case BOLD:
                                                        bold = true;
                                                        break;

                                                    default:
                                                        break;
                                                }
                                            }

                                            if (bold || italic)
                                            {
                                                // Bold and italic together give BOLD_ITALIC; only
                                                // one of them gives BOLD or ITALIC.
                                                spannable.setSpan(new StyleSpan(bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : 0)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                            }

                                            if (fragmentStyle.mTextDecoration != null && !fragmentStyle.mTextDecoration.isEmpty())
                                            {
                                                for (Style.TextDecoration decoration : fragmentStyle.mTextDecoration)
                                                {
                                                    switch (decoration)
                                                    {
                                                        case UNDERLINE:
                                                            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                            break;

                                                        case OVERLINE:
                                                            spannable.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                            break;

                                                        case LINE_THROUGH:
                                                            spannable.setSpan(new StrikethroughSpan(), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                            break;

                                                        default:
                                                    }
                                                }
                                            }

                                            // Only sizes ending in "px" are applied, and as dip
                                            // values, so "18px" becomes an 18dp span; other units
                                            // are ignored and an unparseable number is logged.
                                            if (fragmentStyle.mFontSize != null && fragmentStyle.mFontSize.endsWith("px"))
                                            {
                                                try
                                                {
                                                    int fontSize = Integer.parseInt(fragmentStyle.mFontSize.substring(0, fragmentStyle.mFontSize.length() - 2));
                                                    spannable.setSpan(new AbsoluteSizeSpan(fontSize, true), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                                }
                                                catch (NumberFormatException e)
                                                {
                                                    SdkLog.getLogger().log(Level.SEVERE, "Error converting pixel fontSize to integer: " + fragmentStyle.mFontSize);
                                                }
                                            }


                                            String fontName = fragmentStyle.mFontFamily;

                                            if (fragmentStyle.mColor != null)
                                            {
                                                // Colors go through getAndroidColor, so an
                                                // unparseable non-rgba value gives transparent text.
                                                spannable.setSpan(new ForegroundColorSpan(DaandExoPlayer.getAndroidColor(fragmentStyle.mColor)),
                                                        start,
                                                        end,
                                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                            }

                                            if (fragmentStyle.mBackgroundColor != null)
                                            {
                                                spannable.setSpan(new BackgroundColorSpan(DaandExoPlayer.getAndroidColor(fragmentStyle.mBackgroundColor)),
                                                        start,
                                                        end,
                                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                            }
                                        }

                                        // the next fragment starts after this fragment's line break and text
                                        start = end;
                                    }
                                }

                                // The built text with its spans replaces whatever the view showed.
                                subtitleView.setText(spannable);
                            }
                        }
                        else
                        {
                            // A null subtitle empties the view.
                            subtitleView.setText("");
                        }
                    }
                }
            });
        }


    }

    //region Misc
    public class CachedDurationCapturingDownloadEventListener extends AbstractDownloadEventListener
    {
        /**
         * Converts the agent's second counts into milliseconds in mCurrentCachedDuration; 37
         * seconds available gives 37000.
         */
        private DaandExoPlayer player = DaandExoPlayer.this;

        @Override
        public void started(DRMContent drmContent, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded)
        {
            SdkLog.getLogger().log(Level.FINE, "Download started; totalSegmentsDownloaded=" + segmentsDownloaded + ", totalNumSegments=" + numberOfSegments + ", totalNumSecondsAvailableInCache=" + secondsDownloaded);
            player.mCurrentCachedDuration = secondsDownloaded * 1000;

        }

        @Override
        public void segmentDownloaded(DRMContent drmContent, int segmentIndex, int segmentsDownloaded, int numberOfSegments, int secondsDownloaded)
        {
            SdkLog.getLogger().log(Level.FINE, "Segment downloaded; segmentNumber=" + segmentIndex + ", totalSegmentsDownloaded=" + segmentsDownloaded + ", totalNumSegments=" + numberOfSegments + ", totalNumSecondsAvailableInCache=" + secondsDownloaded);
            player.mCurrentCachedDuration = secondsDownloaded * 1000;
        }

        @Override
        public void error(DRMContent drmContent, DRMError drmerror)
        {
            // Download errors are only logged and do not stop playback.
            SdkLog.getLogger().log(Level.SEVERE, "Error occurred during download of content: " + drmerror);
        }

        @Override
        public void complete(DRMContent drmContent, int numSegments, int numSeconds)
        {
            // On completion the full downloaded length replaces the running count.
            player.mCurrentCachedDuration = numSeconds * 1000;
            SdkLog.getLogger().log(Level.FINE, "Download Complete: totalDuration=" + numSeconds + ", totalNumSegments=" + numSegments);
        }

        @Override
        public void stopped(DRMContent drmContent, int segmentsDownloaded, int totalNumSegments, int totalSecondsDownloaded)
        {
            // A stopped download leaves mCurrentCachedDuration at its last value.
            SdkLog.getLogger().log(Level.FINE, "Download stopped; totalSegmentsDownloaded=" + segmentsDownloaded + ", totalNumSegments=" + totalNumSegments + ", totalNumSecondsAvailableInCache=" + totalSecondsDownloaded);
        }
    }

    //endregion

    //region Unused

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent)
    {
    }

    @Override
    public void setLiveStreamSought(boolean seeking)
    {

    }

    @Override
    public void clearCaptions()
    {

    }

    @Override
    public void hideCaptions()
    {

    }

    @Override
    public void showCaptions()
    {

    }

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // Releases the finished player here instead of calling stop(), so the subtitle thread, DRM
        // registrations and loaded content stay; the progress updater ends on its next tick when
        // it finds mMediaPlayer null.
        SdkLog.getLogger().log(Level.FINE, "onCompletion called, stopping playback");
        final MediaPlayer player = mp;
        player.setDisplay(null);
        player.reset();
        player.release();
        mMediaPlayer=null;
        // Saved resume entries are removed only when the resume-from-last-known-time preference is
        // on, so finished content does not resume near its end.
        SharedPreferences preferences = appContext.getSharedPreferences("obmeLiaSharedPref",Context.MODE_PRIVATE);
        if (preferences.getBoolean("PREFERENCES_RESUME_PLAY_FROM_LAST_KNOWN_TIME",false))
        {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(mOriginalURI.toString() + ".uri");
            editor.remove(mOriginalURI.toString() + ".time");
            // commit() writes the removals synchronously before onEndOfContent is sent.
            editor.commit();
        }

        if(eventListener!=null)
            eventListener.onEndOfContent();
    }

    @Override
    public String getLibraryInfo()
    {
        // Fixed label that identifies this player implementation.
        return "Daand/XO player";
    }

    /**
     * Subclasses can override this to supply another SurfaceHolder callback to
     * initializeSurfaceHolder.
     */
    protected SurfaceHolder.Callback getSurfaceHolderCallback()
    {
        return this;
    }

    @Override
    public void releaseResources()
    {
        // De-register the HDMI Receiver


        if(appContext != null && this.getDRMAgent() != null)
        {
            // getDRMAgent() re-fetches the agent if needed, so the HDMI receiver is unregistered
            // even after the cached agent was replaced.
            this.getDRMAgent().removeHDMIBroadcastReceiver(appContext);
            SdkLog.getLogger().log(Level.INFO, "HDMIBroadcastReceiver unregistered");
        }

        // Playback itself is left as it is; only the view, init arguments and listener references
        // are dropped, so later events find eventListener null and are not reported.
        subtitleView = null;
        initArgs = null;
        eventListener = null;
        mSurfaceView = null;
        SdkLog.getLogger().log(Level.INFO, "Resource release completed");
    }
    //endregion
}
