/*
 * Plays video items, streamed or downloaded, in a full-screen activity. setupPlayer reads the
 * launch intent's PlayMediaRequest. On resume, a payment session token is refreshed when online.
 * startPlaybackOrGetData then either plays the request directly or runs a
 * MediaInitializationDelegate flow that fills in the content URL and captions; initializePlay then
 * hands everything to ConcurrentPlaybackController. Player callbacks return through
 * mPlaybackEventListener, which drives the seek bar, time text, progress and analytics reporting,
 * and the end card. Lifecycle methods, UI handlers and those callbacks share mPlayingTimeSeconds,
 * mIsStreamOpen, mMediaProgressUpdater and mSessionValidator, so teardown must run before a new
 * item or audio track starts.
 */
package com.evtetec.disneylife.views.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import cd.sdk.interfaces.IDisposable;

import com.android.volley.Response;
import com.cd.sdk.lib.daandexoplayer.DaandExoContentInfo;
import com.cd.sdk.lib.interfaces.playback.IMediaPlayer;
import com.cd.sdk.lib.interfaces.playback.IMediaProgressUpdater;
import com.cd.sdk.lib.models.Constants;
import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.playback.SideloadedCaption;
import com.cd.sdk.lib.models.playback.SideloadedCaptions;
import com.cd.sdk.lib.models.requests.AcquireLicenseRequest;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.DownloadMediaProgressUpdater;
import com.cd.sdk.lib.playback.MediaInitializationDelegate;
import com.cd.sdk.lib.playback.MediaInitializationFlowResult;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.PlaybackSessionValidator;
import com.cd.sdk.lib.playback.StreamingMediaProgressUpdater;
import com.cd.sdk.lib.playback.ViewableMediaParser;
import com.cd.sdk.lib.playback.controllers.ConcurrentPlaybackController;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.adapters.VideoAudioOptionsAdapter;
import com.evtetec.disneylife.adapters.VideoSubtitleOptionsAdapter;
import com.evtetec.disneylife.framework.ApplicationSettings;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.framework.ContextHelper;
import com.evtetec.disneylife.framework.NavigationHelperBase;
import com.evtetec.disneylife.framework.playback.DaandExoPlayerPresenter;
import com.evtetec.disneylife.framework.playback.MediaPlayerFactory;
import com.evtetec.disneylife.framework.playback.PlayerHolder;
import com.evtetec.disneylife.framework.playback.PlayerInitializerWrapper;
import com.evtetec.disneylife.interfaces.ICast;
import com.evtetec.disneylife.interfaces.IHandleModuleActions;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.CsgManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.OutageHelper;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.controls.FavouriteButton;
import com.evtetec.disneylife.views.controls.rendering.EndCardView;
import com.evtetec.horizonhttp.datamodel.CsgItemModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.account.LogRequestModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.VideoItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.modules.EndCardListModuleModel;
import com.evtetec.horizonhttp.datamodel.multiplane.ContentLayerItemModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.inject.Inject;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import roboguice.inject.InjectView;

import sdk.contentdirect.common.JsonConverter;
import sdk.contentdirect.common.utilities.DownloadHelper;
import sdk.contentdirect.common.utilities.Tools;
import sdk.contentdirect.db.helper.DownloadDbHelper;
import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.UpdateContentProgress;
import sdk.contentdirect.webservice.models.MediaThumbnail;
import sdk.contentdirect.webservice.models.ViewableMedia;
import sdk.contentdirect.webservice.util.WebServiceException;

/**
 * Handles clicks and list selections for its own controls, implements the presenter's callbacks,
 * and takes play requests from the end card through the module-action interface. Several interface
 * methods near the end of the class have empty bodies, so those callbacks are accepted and
 * ignored.
 */
public class HorizonVideoPlayerActivityBase extends BasePlayerActivity implements AdapterView.OnItemClickListener, View.OnClickListener, DaandExoPlayerPresenter.INexPlayer, IHandleModuleActions, ICast
{
    // Constants
    public static final String SHOULD_RESUME = "shouldResume";
    /**
     * Bundle key for mPlayingTimeSeconds across activity recreation. onSaveInstanceState writes it
     * only when the position is nonzero; a missing key reads back as 0, which gives the same
     * result.
     */
    private static final String PROGRESS_SECONDS_KEY = "progressSecondsKey";
    private static final String TAG = HorizonVideoPlayerActivityBase.class.getSimpleName();
    /**
     * Points at the activity that most recently ran initializePlay. getInstance creates a bare
     * instance only when nothing has been stored yet.
     */
    private static HorizonVideoPlayerActivityBase ourInstance;
    @InjectView(R.id.videoBackground)
    private View background;
    @InjectView(R.id.video_audio_options_list)
    private ListView _audioOptions;
    @Inject
    protected AuthManager _authManager;
    protected Context _context;
    /**
     * Sideloaded captions that implement IDisposable, held weakly so this list does not keep them
     * alive. AddToDisposables fills it and Dispose releases what is still reachable.
     */
    List<WeakReference<IDisposable>> disposables = new ArrayList<WeakReference<IDisposable>>();
    @InjectView(R.id.video_cc_options_list)
    private ListView _subtitleOptions;
    /**
     * Alternative media renditions returned by the view-content step in makeMediaInitDelegate; the
     * audio options adapter is built from this list on the first options press.
     */
    public List<MediaThumbnail> availableMedia;
    @InjectView(R.id.video_total_time_text)
    private TextView mStatusText;
    /**
     * Format list passed to mPlayerInitializer.start when a stream must be fetched; null here.
     */
    List<Enums.MediaFormatType> mSupportedFormatsOverride = null;
    /**
     * Request read from the intent in setupPlayer and then mutated in place: startPosition,
     * contentUrl, sideloadedCaptions and contentFormatType are rewritten as playback starts,
     * restarts or switches audio. A null contentUrl makes startPlaybackOrGetData fetch the stream
     * again.
     */
    public PlayMediaRequest mPlayMediaRequest;
    /**
     * Set from the SHOULD_RESUME extra; only when true may the server-side position of the item
     * (above 10 s) be used as the start point.
     */
    boolean shouldResume;
    /**
     * Reports progress and stop/complete events to either the streaming service or the download
     * database. Null means nothing is reported, and several teardown paths null it to stop
     * reporting.
     */
    protected IMediaProgressUpdater
            mMediaProgressUpdater;
    protected PlayerHolder mPlayerHolder;
    protected ConcurrentPlaybackController mConcurrentPlaybackController;
    @InjectView(R.id.video_player_container)
    protected RelativeLayout mMainRelativeLayout;
    @InjectView(R.id.video_player_controls_container)
    protected RelativeLayout mControlPanelLinearLayoutContainer;
    @InjectView(R.id.video_player_controls)
    protected RelativeLayout mControlPanelLinearLayout;
    @InjectView(R.id.video)
    protected SurfaceView mSurfaceView;
    @InjectView(R.id.video_favorite_button)
    protected FavouriteButton mVideoFavourites;
    @InjectView(R.id.video_progress_time_text)
    private TextView mTimeCountdownText;
    @InjectView(R.id.video_cc_audio_options_container)
    private RelativeLayout mVideoAudioOptionsContainer;
    private VideoAudioOptionsAdapter videoAudioOptionsAdapter;
    private VideoSubtitleOptionsAdapter videoSubtitleOptionsAdapter;
    @InjectView(R.id.video_subtitles_text)
    protected TextView mSubtitleTextView;
    private AspectRatioFrameLayout mSurfaceViewContainer;
    protected PlayerInitializerWrapper mPlayerInitializer;
    private int videoWidth;
    private int videoHeight;
    private ConnectivityManager connectivityManager;
    private Integer rewindAmount = null;
    /**
     * Current position in whole seconds. It is -1 until the first progress callback, restored from
     * the saved state, and reset to 0 or -1 when playback restarts or a new item loads.
     */
    public int mPlayingTimeSeconds = -1;
    /**
     * While the user drags the seek bar, progress callbacks leave the thumb alone so it does not
     * jump under the finger.
     */
    protected boolean mSeekBarTracking = false;
    /**
     * Target in seconds chosen by dragging the seek bar; applied in onStopTrackingTouch.
     */
    protected int mDesiredPosition = -1;
    /**
     * Live-stream window as start and end in milliseconds, used to clamp a seek target.
     */
    protected long[] mSeekableRange = null;
    /**
     * Last elapsed seconds from the player; flipDurationTimer redraws from it when the time text
     * is tapped while paused.
     */
    protected Integer mContentSec = 0;
    protected ImageButton mButtonPlayPause;
    protected boolean skipResume;
    protected SeekBar mSeekBar;
    protected Button mRewindButton;
    /**
     * Six-second timer that hides the control panel when it runs out; cancelled while the user
     * interacts and restarted afterwards.
     */
    protected CountDownTimer mToggleTimer;
    protected Animation mAnimfadeOut;
    protected Animation mControlPanelLinearLayoutFadeIn;
    protected Animation mControlPanelLinearLayoutFadeOut;
    /**
     * Toggled by tapping the time text; true shows remaining time with a leading minus, false
     * shows elapsed time.
     */
    protected boolean mIsCountdownTimeOn;
    /**
     * True while a streaming session is open on the server. contentStopped and
     * contentViewingComplete clear it, so a session is closed at most once, and
     * toggleVideoControls will not show the controls while it is false.
     */
    protected boolean mIsStreamOpen;
    // Analytics Tracking
    protected CTOManager.MediaPlayType nonStreamingMediaPlayType = CTOManager.MediaPlayType.DOWNLOADED;
    protected boolean hasCast = false;
    protected DaandExoPlayerPresenter mPresenter;
    /**
     * Last subtitle row applied, with the "Off" row stored as -1; tapping the same row again does
     * nothing.
     */
    private int prevSubtitlePosition;
    MediaInitializationDelegate mInitDelegate;
    /**
     * Last audio row applied; tapping the same row again does nothing.
     */
    private int prevLangPosition;
    AcquireLicenseRequest mAcquireLicenseRequest;
    protected long mStartTime;
    /**
     * Position in seconds that must be passed before the next playhead report fires in
     * onPlaybackProgress.
     */
    private int previousPlayheadCheckpoint = 1;
    /**
     * Number of seconds into playback the video needs to be to report approximately every 10 seconds.
     */
    private static final int PREVIOUS_PLAYHEAD_CHECKPOINT_OFFSET = 10;
    /**
     * Used to track the percentages completed out of the total content length specified.
     */
    private CTOManager.PercentReached[] _percentReached = CTOManager.getPercentReached();
    private DownloadDbHelper mDownloadHelper;
    /**
     * Tracks whether the viewing has been completed or exited before completed.
     */
    private boolean mViewingComplete = false;
    /**
     * Ensures the 70% event fires once per play; doPlayerPlay clears it.
     */
    private boolean hasContentReached70Percent;
    /**
     * Built only for streamed, non-preview playback in initializeProgressUpdaterForStream; started
     * on play and stopped on pause, stop and teardown.
     */
    private PlaybackSessionValidator mSessionValidator;
    private FrameLayout vignetteOverlay;
    @InjectView(R.id.touch_event_overlay)
    protected ImageView touchEventOverlay;
    private EndCardListModuleModel _endCardListModule;
    /**
     * Last state reported by the end card; when it is EXPANDED, taps on the overlay no longer
     * toggle the controls.
     */
    private EndCardView.EndCardState endCardState;
    private EndCardView endCardView;
    /**
     * Whether endCardView has been added to mMainRelativeLayout; guards against adding it twice
     * and tells cleanupEndCard whether to remove it.
     */
    private boolean isEndCardViewAttached;

    // Boolean for response when creating activity.
    boolean hasPlaybackIntent;

    @Inject
    private RenderingEngine renderingEngine;
    /**
     * Id of the audio rendition picked in the options list; makeMediaInitDelegate clears it when a
     * fresh view-content result arrives.
     */
    public static Integer MEDIA_ID;

    /**
     * Returns the activity stored by initializePlay, or a new unattached instance if none has been
     * stored yet.
     */
    public static HorizonVideoPlayerActivityBase getInstance() {
        if (ourInstance == null)
            ourInstance = new HorizonVideoPlayerActivityBase();

        return ourInstance;
    }

    @Override
    public void onBackPressed() {
        // End-of-flow and back-press events are reported before super.onBackPressed, which leads
        // to finish and the close tracking there.
        _analyticsManager.trackEndUserFlowPlayVideo();
        _analyticsManager.trackBackPressed();

        hideProgressIndicator();

        super.onBackPressed();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        Log.i(TAG, "On restore instance state");
        super.onRestoreInstanceState(savedInstanceState);
        // getInt yields 0 when the key is absent, which matches the case where onSaveInstanceState
        // skipped a zero position.
        mPlayingTimeSeconds = savedInstanceState.getInt(PROGRESS_SECONDS_KEY);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only save the position if it is non-zero
        if (mPlayingTimeSeconds != 0) {
            // put the progress time in the bundle
            outState.putInt(PROGRESS_SECONDS_KEY, mPlayingTimeSeconds);
        }
    }

    public HorizonVideoPlayerActivityBase() {
    }

    /**
     * Pauses a streaming item when the connection moves to mobile data and the settings allow
     * streaming only on Wi-Fi, and also when the device goes offline. Downloaded playback is left
     * running in both cases.
     */
    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState state) {
        // check, if they're on cellular
        if (state == ConnectionManager.ConnectionState.ONLINE_DATA) {
            // Only this mobile-data case shows a message; going offline pauses silently.
            if (ConnectionManager.canStreamOnlyOnWifi() && mPlayMediaRequest != null && mPlayMediaRequest.isStreamingPlayback()) {
                doPlayerPause();
                showMobileDataDownloadMessage();
            }
        }

        if (!ConnectionManager.isOnline()) {
            if (mPlayMediaRequest != null && mPlayMediaRequest.isStreamingPlayback()) {
                doPlayerPause();
            }
        }
    }


    /**
     * With a stream open, restarting is just a seek to zero. Otherwise the old player is stopped,
     * captions are disposed and the request is replayed from 0 through the token refresh;
     * shouldResume is cleared so the server position cannot override the zero.
     */
    @Override
    public void restart() {
        if (mIsStreamOpen) {
            trySeekTo(0);
        }
        else{
            stopPlayer();
            Dispose();
            shouldResume = false;
            mPlayingTimeSeconds = 0;
            mPlayMediaRequest.startPosition = 0;
            updateTokenAndStartPlayback();
        }
        mIsStreamOpen = true;
    }

    public void close() {
        finish();
    }

    /**
     * Returns 0 when there is no player holder or player, or when the player throws; the player's
     * long seconds value is narrowed by Utils.safeLongToInt.
     */
    public int getPlaybackPositionSeconds() {
        int positionSeconds = 0;
        try {
            if (mPlayerHolder != null && getPlayer() != null) {
                positionSeconds = Utils.safeLongToInt(getPlayer().getPlaybackPositionSeconds());
            }
        } catch (Exception ex) {
            Log.e(TAG, "getPlaybackPositionSeconds error", ex);
        }
        return positionSeconds;
    }

    /**
     * Immersive-sticky flags hide the status and navigation bars while letting layout extend under
     * them; a swipe shows the bars briefly without leaving immersive mode.
     */
    private void hideStatusBar() {
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Called from initializePlay after the controller starts playing, so it runs again for each
     * new item or audio switch and replaces every listener it sets. It ends by hiding the control
     * panel until the user taps.
     */
    public void setupHorizonRelatedControls(PlayMediaRequest mediaRequest)
    {
        mControlPanelLinearLayout.setVisibility(View.VISIBLE);
        mControlPanelLinearLayoutContainer.setVisibility(View.VISIBLE);
        this.mSurfaceView.setOnClickListener(this);
        this.touchEventOverlay.setOnClickListener(this);

        // The favourite button shows only for non-Video content that is streaming. If the item is
        // not already known as a favourite, the profile's list is loaded asynchronously and the
        // toggle is set when it arrives.
        if (_contentData.getModuleContentType() != ModuleContentType.Video) {
            if (mPlayMediaRequest != null && mPlayMediaRequest.isStreamingPlayback()) {
                mVideoFavourites.setVisibility(View.VISIBLE);
                mVideoFavourites.setOnClickListener(this);
                if (_authManager.isFavorite(_contentData.getId())) {
                    mVideoFavourites.updateToggle(true);
                } else {
                    _authManager.loadFavoriteIdsForProfile(_authManager.getActiveProfile().getId(), new AuthManager.FavoriteIdsListener() {
                        @Override
                        public void onFavoriteIdsLoaded(List<String> favoriteIds) {
                            mVideoFavourites.updateToggle(favoriteIds.contains(_contentData.getId()));
                        }
                    });
                }
            } else
                mVideoFavourites.setVisibility(View.GONE);
        } else
            mVideoFavourites.setVisibility(View.GONE);

        ImageButton closeButton = (ImageButton) mControlPanelLinearLayout.findViewById(R.id.video_close_button);
        closeButton.setOnClickListener(this);
        mButtonPlayPause = (ImageButton)findViewById(getPlayPauseImageButton());
        ((TextView) findViewById(R.id.video_title_text)).setText(_contentData.getName());

        ImageButton audioOptionsButton = (ImageButton) mControlPanelLinearLayout.findViewById(R.id.video_cc_audio_options_button);
        audioOptionsButton.setOnClickListener(this);
        mButtonPlayPause=(ImageButton)mControlPanelLinearLayout.findViewById(R.id.video_play_pause_button);
        mButtonPlayPause.setOnClickListener(this);
        int subtitleBottomMargin;

        // Margins in MarginLayoutParams are raw pixels, so these values are not scaled by density.
        if(horizonApp.isTablet) {
            subtitleBottomMargin = 100; // tablet margins to account for bigger display and lower dpi
        }
        else{
            subtitleBottomMargin = 40;  // phone margins to fit onscreen
        }

        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mSubtitleTextView.getLayoutParams();
        lp.bottomMargin = subtitleBottomMargin;
        mSubtitleTextView.setLayoutParams(lp);
        setLanguageIconVisibility(false);
        // The rewind button appears only when the request carries a rewind amount; otherwise its
        // click case would have no amount to use.
        rewindAmount = mediaRequest.rewindSeconds;
        if (rewindAmount != null) {
            ImageButton mRewindButton = (ImageButton) findViewById(R.id.video_rewind_button);
            mRewindButton.setVisibility(View.VISIBLE);
            mRewindButton.setOnClickListener(this);
        }

        mSeekBar = (SeekBar) findViewById(getSeekBar());
        // Initiate with Content Seconds from Incoming Request
        mSeekBar.setProgress(mediaRequest.getCheckedStartPosition());
        // A max of 0 means the duration is not yet known; onPlaybackStarted sets the real max only
        // while it still reads 0.
        mSeekBar.setMax(0);

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user record a target, so progress updates that move the thumb
                // programmatically never cause a seek.
                if (fromUser) {
                    mDesiredPosition = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Cancels the hide timer so the controls stay up during the drag, and reports the
                // position the drag started from.
                Log.v(TAG, "SeekBar - tracking started");
                mSeekBarTracking = true;
                mToggleTimer.cancel();
                CTOManager.getInstance().trackPositionChangeForCoreId(""+_contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, getPlaybackPositionSeconds()*1f, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                Log.v(TAG, "SeekBar - tracking stopped");
                mToggleTimer.start();
                IMediaPlayer player = getPlayer();
                // Clamps the target to the live window. For example, with a range of {60000,
                // 300000} ms, a target of 20 becomes 60 and a target of 400 becomes 300.
                if(player.getIsLiveStream())
                {
                    player.setLiveStreamSought(true);
                    if(mDesiredPosition < (mSeekableRange[0] / 1000))
                    {
                        mDesiredPosition = (int)mSeekableRange[0]/1000;
                    }

                    if(mDesiredPosition > (mSeekableRange[1] / 1000))
                    {
                        mDesiredPosition = (int)mSeekableRange[1]/1000;
                    }
                }
                try {
                    // trySeekTo only posts the seek, so the log and the analytics call report the
                    // requested target, not a confirmed position.
                    trySeekTo(mDesiredPosition);
                    Log.d(TAG, "Seekbar - Seek operation status: " + mDesiredPosition);
                    CTOManager.getInstance().trackPositionChangeForCoreId(""+_contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, mDesiredPosition*1f, false);
                } catch (Exception ex) {
                    Log.e(TAG, "onStopTrackingTouch error", ex);
                }
                // Cleared after the seek is posted, so a progress update arriving during the drag
                // cannot pull the thumb back.
                mSeekBarTracking = false;
            }
        });

        // Timer
        mTimeCountdownText.setOnClickListener(this);
        mControlPanelLinearLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getActivityName() {
        return TAG;
    }



    /**
     * setupPlayer runs before any view work so that mPlayMediaRequest exists for setupEndCard and
     * onResume. The player holder, the controller and the animations are created only when the
     * screen is on.
     */
    @Override
    @SuppressWarnings({"unchecked"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set default to Download since it will be overwritten when a streaming mPlayMediaRequest is loaded.
        nonStreamingMediaPlayType = CTOManager.MediaPlayType.DOWNLOADED;
        // The START_PLAYER extra defaults to true, so an intent without it still starts playback.
        hasPlaybackIntent = getIntent().getBooleanExtra(Constants.START_PLAYER, true);
        if (hasPlaybackIntent) {
            setupPlayer(getIntent());
        }

        mDownloadHelper = new DownloadDbHelper(this);

        // Phones lock to landscape and follow the sensor between the two landscape orientations;
        // tablets keep their default.
        if(getLockScreenLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        }
        shouldResume = getIntent().getBooleanExtra(SHOULD_RESUME, false);

        // With interval equal to the total, the timer fires once after 6 s.
        // toggleVideoControls(true) can only hide the panel, never show it.
        mToggleTimer = new CountDownTimer(6000, 6000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                toggleVideoControls(true);
            }
        };

        // If the screen is off then the device has been locked. Don't create the UI elements
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // With the screen off no content view is set, and mPlayerHolder and
        // mConcurrentPlaybackController stay null.
        if (!pm.isScreenOn()) {
            Log.i(TAG, "screen is off, will reset state");
        } else {

            setContentView(getContentView());

            mSurfaceViewContainer = (AspectRatioFrameLayout) findViewById(R.id.movieFrame);

            mMainRelativeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            mSeekBar = (SeekBar) findViewById(getSeekBar());

            mPlayerHolder = new PlayerHolder(horizonApp.getApplicationContext(), MediaPlayerFactory.getPlayerFactory());
            // The controller receives the playback listener, the subtitle text view and the
            // surface, so all player events and caption drawing go through these views.
            mConcurrentPlaybackController = new ConcurrentPlaybackController(mPlayerHolder, getPlaybackEventListener(), mSubtitleTextView, null, mSurfaceView);
            mSurfaceView.setClickable(true);

            createFadeAnimations();
            createRewindAnimation();
            mPresenter = new DaandExoPlayerPresenter(this);
            previousPlayheadCheckpoint = 1;
            vignetteOverlay = (FrameLayout)findViewById(R.id.vignette_overlay);
            setupEndCard();
        }
    }

    /**
     * Only streamed items fetched while online get an end card. Any old card is dropped first; the
     * fetched list is kept in _endCardListModule so onResume can rebuild the card. The view is
     * built here but added to the layout only by attachEndCard.
     */
    protected void setupEndCard() {
        if(mPlayMediaRequest.isStreamingPlayback() && ConnectionManager.isOnline()) {
            cleanupEndCard();
            horizonApp.getHttpClient().getEndCardList(_contentData.baseItemModel.getId(), new Response.Listener<EndCardListModuleModel>() {
                @Override
                public void onResponse(EndCardListModuleModel response) {
                    _endCardListModule = response;
                    populateEndCard(response);
                }
            }, new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(HorizonHttpError response) {
                    Log.d(TAG, "getEndCardList: error - " + response.toString());
                }
            });
        }
    }

    protected PlaybackEventListener getPlaybackEventListener() {
        return mPlaybackEventListener;
    }

    /**
     * Detaches the overlay's touch routing and removes the card from the layout if it was added,
     * then drops the view so a fresh one can be built.
     */
    private void cleanupEndCard() {
        if (endCardView != null) {
            touchEventOverlay.setOnTouchListener(null);
            if(isEndCardViewAttached) {
                mMainRelativeLayout.removeView(endCardView);
                isEndCardViewAttached = false;
            }
            endCardView = null;
        }
    }

    /**
     * Adds the card once, starts it expanded and routes overlay touches to it. The listener maps
     * card states to UI: EXPANDED dims the video and hides the controls, PLAYING_NEXT resets the
     * position and checkpoint so the next item's tracking starts fresh, and any other state
     * removes the dim and shows the controls again.
     */
    private void attachEndCard() {
        if(isEndCardViewAttached) {
            return;
        }
        if(_contentData!=null && _contentData.getModuleContentType() != null) {
            endCardView.trackUserFlowBegin(_contentData.getModuleContentType());
        }
        endCardView.setEndCardListener(new EndCardView.EndCardListener() {
            @Override
            public void onStateChange(EndCardView.EndCardState state) {
                endCardState = state;
                if(state == EndCardView.EndCardState.EXPANDED) {
                    showVignette();
                    toggleVideoControls(true);
                } else if (state == EndCardView.EndCardState.PLAYING_NEXT) {
                    _analyticsManager.trackPlaybackEnded();
                    previousPlayheadCheckpoint = 1;
                    mPlayingTimeSeconds = 0;
                } else {
                    hideVignette();
                    toggleVideoControls(false);
                }
            }
        });
        isEndCardViewAttached = true;
        mMainRelativeLayout.addView(endCardView);
        // Set directly because adding the view does not report a state change through the
        // listener.
        endCardState = EndCardView.EndCardState.EXPANDED;
        // While the card is attached, every touch on the overlay is offered to the card first.
        touchEventOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return endCardView.handleTouchEvent(event);
            }
        });
        if(endCardView != null) {
            endCardView.setCurrentlyPlayingContent(getCoreId(), getName());
        }
    }

    protected void showVignette() {
        RenderingHelper.animateItem(getContext(), vignetteOverlay, R.animator.long_fade_in);
    }

    protected void hideVignette() {
        RenderingHelper.animateItem(getContext(), vignetteOverlay, R.animator.long_fade_out);
    }

    @Override
    public void onMediaButton() {
        togglePlayPause();
    }

    /**
     * Pauses only if currently playing, so unplugging during a pause or buffering does nothing.
     */
    @Override
    public void onHeadsetUnplugged() {
        if (mPlayerHolder == null)
            return;

        if (getPlayer() == null) {
            return;
        }

        if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue())
            doPlayerPause();
    }

    /**
     * cleanupActivity runs before super.finish, so the streaming session is closed and the
     * controller released while this activity is still alive. Close tracking is skipped when no
     * content data was ever set.
     */
    @Override
    public void finish() {
        Log.i(TAG, "Finish called");

        cleanupActivity();

        super.finish();

        hideProgressIndicator();

        if (_contentData == null)
            return;

        try {
            // Track leaving the player
            trackCloseState();
        } catch (Exception ex) {
            Log.e(TAG, "trackCloseState error", ex);
        }
    }

    /**
     * START and STOP events always reach the account log; PROGRESS events pass only on whole
     * tenths of the duration. For example, a 600 s item has a tenth of 60, so progress logs at 60,
     * 120 and so on, while a 9 s item has a tenth of 0 and logs none.
     */
    private void logActivity(LogRequestModel.EventType eventType) {
        if (_contentData == null) {
            return;
        }

        // Progress is only logged at every tenth of the content duration, in whole seconds, so
        // content shorter than 10 s logs none
        if (eventType == LogRequestModel.EventType.PROGRESS && (getPlayer() == null || getPlayer().getContentDurationSeconds()/10 == 0 || (mPlayingTimeSeconds % (getPlayer().getContentDurationSeconds()/10) != 0))) {
            return;
        }

        // A negative position, the -1 before the first progress update, is sent as 0.
        _authManager.logActivity(eventType, _contentData.getId(), getContentEndTime(), _contentData.baseItemModel.getType(), getParentId(), mPlayingTimeSeconds < 0 ? 0 : mPlayingTimeSeconds);
    }


    /**
     * The values are copied into finals before the 100 ms delay, so the delayed CLOSE event
     * reports the state at the moment of closing even after teardown changes the fields.
     */
    protected void trackCloseState() {
        final String coreId = "" + _contentData.getId();
        final ModuleContentType contentType = _contentData.getModuleContentType();
        final CTOManager.MediaPlayType mediaPlayType = mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType;
        final float currentPosition = mPlayingTimeSeconds;

        logActivity(LogRequestModel.EventType.STOP);

        // When viewing completed, contentViewingComplete has already reported the end, so it is
        // not reported again here.
        if (!mViewingComplete)
            _analyticsManager.trackPlaybackEnded();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CTOManager.getInstance().trackContentStateForCoreId(coreId, contentType, mediaPlayType, currentPosition, CTOManager.TrackingType.CLOSE);
            }
        }, 100);
    }


    private void stopSessionValidation() {
        if (mSessionValidator != null) {
            mSessionValidator.stop();
        }
    }

    protected boolean getLockScreenLandscape() {
        return !horizonApp.isTablet;
    }

    /**
     * Converts seconds to milliseconds and posts the seek to the current thread's looper, so it
     * runs after the current event finishes. The try covers only the posting; an exception inside
     * run is not caught here.
     */
    protected void trySeekTo(final int seconds) {
        final int newTime = seconds * 1000;

        try {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "seek newTime: " + newTime);
                    getPlayer().seekTo(newTime);
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "trySeekTo error", ex);
        }
    }

    @Override
    protected void onPhoneStateChange(int state) {
        try {
            // A ringing call pauses the player directly rather than through doPlayerPause, so no
            // server progress, session-validation stop or pause analytics happen on this path.
            if ((state == TelephonyManager.CALL_STATE_RINGING) && (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue())) {
                enableScreenSaver();

                // pause the player
                getPlayer().pause();
                Bitmap button_playButtonOfflineImage = BitmapFactory.decodeResource(getResources(), R.drawable.offline_play);
                mButtonPlayPause.setImageBitmap(button_playButtonOfflineImage);

                mToggleTimer.cancel();
            }
        } catch (Exception ex) {
            Log.e(TAG, "Failed to pause on phone state change", ex);
        }
    }

    @Override
    protected void onDestroy() {

        // Player resources are released before the initializer stops. The third argument differs
        // from onStop's call (false here, true there).
        if(getPlayer() != null)
            getPlayer().releaseResources();

        if (mPlayerInitializer != null)
            mPlayerInitializer.stop(getApplicationContext(), this.isChangingConfigurations(), false);


        // The end event is reported again here only if viewing did not complete.
        if (!mViewingComplete) {
            _analyticsManager.trackPlaybackEnded();
        }

        super.onDestroy();

        Log.d(TAG, "onDestroy detected");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // skipResume ends the activity instead of restarting playback.
        if(skipResume) {
            finish();
        } else {
            keepScreenOn();
            hideStatusBar();

            // FLAG_SECURE blocks screenshots and screen recording of the video window.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);

            mStartTime = System.currentTimeMillis();
            mIsStreamOpen = true;
            Log.d(TAG, "Resuming activity: " + getElapsedTime());

            // Every resume restarts playback through the token refresh. startPlaybackOrGetData
            // picks up mPlayingTimeSeconds, so playback continues from where it was.
            updateTokenAndStartPlayback();

            // After a pause, the card is rebuilt from the saved list and autoplay is blocked on
            // it, so returning to the app does not immediately move to the next item.
            if (_wasPaused && _endCardListModule != null) {
                cleanupEndCard();
                populateEndCard(_endCardListModule);
                endCardView.blockAutoPlay();
            }
        }
    }


    protected void showPlayerProgress(String message) {
        showProgressIndicator();
        Log.d(TAG, "showPlayerProgress: " + message);
    }

    protected void cancelPlayerProgressDialog() {
        hideProgressIndicator();
    }

    @Override
    protected void onPause() {
        super.onPause();

        enableScreenSaver();

        // Stops the card's countdown so nothing starts playing while the activity is in the
        // background.
        if(endCardView != null) {
            endCardView.cancelCountdown();
        }
    }

    @Override
    protected void onStop() {
        // When the activity is stopped for any reason other than a configuration change, it
        // reports RESULT_CODE_PLAYER_IN_BACKGROUND and finishes. Playback does not continue off
        // screen.
        if (mPlayerInitializer != null) {
            mPlayerInitializer.stop(getApplicationContext(), this.isChangingConfigurations(), true);
        }
        if (!this.isChangingConfigurations()) {
            setResult(RESULT_CODE_PLAYER_IN_BACKGROUND);
            finish();
        }

        Dispose();

        super.onStop();
    }


    public void stopPlayer() {
        Log.i(TAG, "Stop player called");
        if (mConcurrentPlaybackController != null) {
            mConcurrentPlaybackController.stop();
        }
    }


    @Override
    @SuppressWarnings({"unchecked"})
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first closes an open options panel and restarts the hide timer; only a
                // second back press leaves the player.
                if (mVideoAudioOptionsContainer != null && mVideoAudioOptionsContainer.getVisibility() == View.VISIBLE) {
                    mVideoAudioOptionsContainer.setVisibility(View.GONE);
                    mToggleTimer.start();
                    handled = true;
                } else {
                    finish();
                }
                break;
        }

        if (handled)
            return handled;

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Chooses the start position and the path to playback. A local position above 0 wins;
     * otherwise the server position is used if it is above 10 s and shouldResume is set. For
     * example, a local position of -1, a server position of 45 and shouldResume true give a start
     * of 45.
     */
    public void startPlaybackOrGetData() {
        mStartTime = System.currentTimeMillis();
        if (mPlayingTimeSeconds > 0) {
            mPlayMediaRequest.startPosition = mPlayingTimeSeconds;
        }
        else if ((_contentData.baseItemModel.getCurrentPosition() > 10) && shouldResume) {
            mPlayingTimeSeconds = (int) _contentData.baseItemModel.getCurrentPosition();
            mPlayMediaRequest.startPosition = mPlayingTimeSeconds;
        }


        // Downloads read caption files from the database row and play at once; streams either
        // replay an existing URL or run the initialization flow.
        if (!mPlayMediaRequest.isStreamingPlayback()) {
            List<SideloadedCaption> sideloadedCaptions = getSideloadedCaptions(mPlayMediaRequest.downloadedInfoDbId);
            if(null != sideloadedCaptions)
            {
                AddToDisposables(sideloadedCaptions);
            }
            Log.i(TAG, "ChoosingPlayback: Will be playing a download");
            // Clamps the -1 "unknown" position to 0 for downloads.
            mPlayMediaRequest.startPosition = mPlayingTimeSeconds<=0?0:mPlayingTimeSeconds;
            this.initializePlay(mPlayMediaRequest, sideloadedCaptions);

        } else {
            mInitDelegate = makeMediaInitDelegate();
            // Since video is already in progress, don't need to load from the backend.
            if (mPlayMediaRequest != null && mPlayMediaRequest.contentUrl != null) {
                // A URL is still present on a resume after the flow succeeded, so the view-content
                // and license steps are skipped.
                Log.d(TAG, "ChoosingPlayback: Will be resuming streaming playback");
                this.initializePlay(mPlayMediaRequest, mPlayMediaRequest.sideloadedCaptions);
            } else {
                Log.d(TAG, "ChoosingPlayback: Will be fetching data to start a streaming playback (not a preview)");
                // Without a URL, the initializer runs the delegate's steps; onResult then calls
                // initializePlay itself.
                mPlayerInitializer.start(getApplicationContext(), mInitDelegate, mSupportedFormatsOverride);
            }
        }
    }

    /**
     * Refreshes the payment session token before starting when online. On error, the global
     * handler is given a callback and playback starts only if it reports no outage. Offline,
     * playback starts without a token refresh, which suits downloads.
     */
    private void updateTokenAndStartPlayback()
    {
        if (ConnectionManager.isOnline()) {
            CsgManager.getInstance(this).getPaymentSessionToken(new CsgManager.PaymentSessionTokenListener() {
                @Override
                public void onSuccess(PaymentSessionTokenModel item) {
                    startPlaybackOrGetData();
                }

                @Override
                public void onError(HorizonHttpError error) {
                    HorizonAppBase.getInstance().handleGlobalErrorWithOutageCallback(null, new OutageHelper.IOutageCallback() {
                        @Override
                        public void onNoOutage() {
                            startPlaybackOrGetData();
                        }
                    });
                }
            });
        } else {
            startPlaybackOrGetData();
        }
    }

    @NonNull
    protected AcquireLicenseRequest getAcquireLicenseRequest(PlayMediaRequest mediaRequest) {
        // The license request takes the URL, the token and the format from the request; the domain
        // comes from the selected backend.
        AcquireLicenseRequest request = new AcquireLicenseRequest(mediaRequest.contentUrl, mediaRequest.licenseRequestToken,  Enums.MediaFormatType.getEnum(mediaRequest.contentFormatType));
        request.ServicesDomain = BackendSelectorConstants.getServicesDomain();
        return request;
    }

    /**
     * Stores this activity for getInstance, shows the spinner and starts the controller. On any
     * exception it clears the keep-screen-on flag, sets result 996 with an init-failure message,
     * finishes and returns before START is logged.
     */
    protected void initializePlay(PlayMediaRequest mediaRequest, List<SideloadedCaption> sideloadedCaptions) {
        ourInstance = this;
        showProgressIndicator();
        try {
            if(mediaRequest.contentUrl==null)
            {
                finish();
            }
            keepScreenOn();

            Log.d(TAG, "initializePlay");

            // Captions come only from the sideloaded list, whatever the request asked for;
            // onPlaybackContentInformationAvailable reads this value later.
            mediaRequest.captionTypePreference = Enums.CaptionTypePreference.SideloadedOnly;

            // Every caller in this class passes mPlayMediaRequest as mediaRequest, so both refer
            // to the same object.
            mAcquireLicenseRequest = getAcquireLicenseRequest(mPlayMediaRequest);
            mConcurrentPlaybackController.play(mAcquireLicenseRequest, mediaRequest, sideloadedCaptions, ApplicationSettings.getInstance().getManifestStreamingMaxBitrate());
            setupHorizonRelatedControls(mediaRequest);
        } catch (Exception ex) {
            enableScreenSaver();
            cancelPlayerProgressDialog();
            Log.e(TAG, "initializePlay error: ", ex);
            // Report to the caller that the media player could not be initialized
            Intent intent = new Intent("app.contentdirect.shared.player.INTENT_PLAYBACK_MEDIA_PLAYER_INIT_FAILED");
            // The caller receives this intent through its activity result along with the localized
            // failure message.
            intent.putExtra("app.contentdirect.shared.player.INTENT_PLAYBACK_STRING_EXTRA_ERR_MSG", getInitFailedMessage());

            setResult(996, intent);
            finish();
            return;
        }

        // Reached only when the try block finished, because the catch returns first.
        logActivity(LogRequestModel.EventType.START);
    }

    /**
     * Handles both option lists. A subtitle choice is sent to the presenter and takes effect in
     * the running player. An audio choice tears down playback and starts again with the chosen
     * rendition from the current position. Both close the panel and restart the hide timer.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if(adapterView.getId()==R.id.video_cc_options_list){

            if(prevSubtitlePosition == position)
                return;

            _subtitleOptions.invalidateViews();
            videoSubtitleOptionsAdapter.updateSelectedCC(position);

            // The last item turns captions off
            if (position + 1 >= videoSubtitleOptionsAdapter.getCount()) {
                position = -1;
            }

            // For example, with three languages plus "Off" there are four rows; tapping row 3
            // gives 3 + 1 >= 4, so position became -1 and captions are turned off.
            mPresenter.updateLanguageSelection(Enums.LanguageAudioCCEnum.CLOSED_CAPTIONS, position);

            prevSubtitlePosition = position;

            // The "Off" choice, or a row without a usable label, closes the panel without sending
            // language analytics.
            if (position == -1 || videoSubtitleOptionsAdapter.getCount() <= position || videoSubtitleOptionsAdapter.getItem(position) == null || videoSubtitleOptionsAdapter.getItem(position).toString() == "") {
                mVideoAudioOptionsContainer.setVisibility(View.GONE);
                mToggleTimer.start();
                return;
            }

            int currentPosition = Math.round(this.getPlaybackPositionSeconds());
            _analyticsManager.trackPlayerLanguageChanged(_contentData.baseItemModel, mPlayMediaRequest.isStreamingPlayback(), currentPosition, videoSubtitleOptionsAdapter.getItem(position).toString(), false);
        } else {

            if(prevLangPosition == position)
                return;

            _audioOptions.invalidateViews();

            int currentPosition = Math.round(this.getPlaybackPositionSeconds());

            prevLangPosition = position;

            if (position == -1 || videoAudioOptionsAdapter.getCount() <= position || videoAudioOptionsAdapter.getItem(position) == null || videoAudioOptionsAdapter.getItem(position).toString() == "") {
                mVideoAudioOptionsContainer.setVisibility(View.GONE);
                mToggleTimer.start();
                return;
            }

            _analyticsManager.trackPlayerLanguageChanged(_contentData.baseItemModel, mPlayMediaRequest.isStreamingPlayback(), currentPosition, videoAudioOptionsAdapter.getItem(position).Description, true);

            enableScreenSaver();

            contentStopped();

            // Clean up for restart
            mMediaProgressUpdater = null;
            // The old stream is stopped and captions disposed before anything new starts, so two
            // sessions never overlap.
            mConcurrentPlaybackController.stop();

            Dispose();

            //Select Audio and Playback from this selection
            MEDIA_ID = videoAudioOptionsAdapter.getItem(position).Id;
            // Clearing the URL makes startPlaybackOrGetData run the initialization flow again,
            // from the current position, instead of replaying the old rendition.
            mPlayMediaRequest.contentUrl = null;
            mPlayMediaRequest.startPosition = mPlayingTimeSeconds;
            updateTokenAndStartPlayback();

        }

        mVideoAudioOptionsContainer.setVisibility(View.GONE);
        mToggleTimer.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_close_button:
                finish();
            case R.id.video_progress_time_text:
                // While paused, no progress callback will redraw the time, so it is redrawn at
                // once from mContentSec.
                mIsCountdownTimeOn = (mIsCountdownTimeOn) ? false : true;
                if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PAUSED.getValue()) {
                    flipDurationTimer(mContentSec);
                }
                break;
            case R.id.video_play_pause_button:
                if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue())
                    doPlayerPause();
                else
                    doPlayerPlay();
                break;
            case R.id.video_rewind_button:
                // Rewind works only while playing and never goes before 0. For example, at 25 s
                // with an amount of 10 it seeks to 15; at 7 s it seeks to 0.
                if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
                    //stop subtitle rendering to prevent the scenario of displaying "Transcoding..."
                    getPlayer().clearCaptions();
                    resetTimer(mToggleTimer);
                    Log.d(TAG, "Attempting to rewind " + rewindAmount + " seconds...");
                    Log.d(TAG, "Rewinding back to: " + (mPlayingTimeSeconds > rewindAmount ? mPlayingTimeSeconds - rewindAmount : 0));
                    trySeekTo(mPlayingTimeSeconds > rewindAmount ? mPlayingTimeSeconds - rewindAmount : 0);
                }
                break;
            case R.id.video_cc_audio_options_button:
                // Both option adapters are built together on the first press for each item. Later
                // presses reuse them.
                if(videoAudioOptionsAdapter == null)
                {
                    // -1 makes the first real choice always count as a change.
                    prevSubtitlePosition = -1; //initialising to help change CC selection
                    if(mPresenter.getCCSelection() != null)
                    {
                        prevSubtitlePosition = mPresenter.getCCSelection();
                    }
                    // The presenter has no caption list for HLS content (its info is not handed to it): "Off" alone.
                    videoSubtitleOptionsAdapter  = new VideoSubtitleOptionsAdapter(this.mPresenter.getAllCCLanguages() != null ? this.mPresenter.getAllCCLanguages() : new ArrayList<String>(), this.mPresenter.getCCSelection(), getContext());
                    _subtitleOptions.setAdapter(videoSubtitleOptionsAdapter);
                    _subtitleOptions.setOnItemClickListener(this);
                }
                if(videoAudioOptionsAdapter == null)
                {
                    videoAudioOptionsAdapter  = new VideoAudioOptionsAdapter(availableMedia, getContext());
                    _audioOptions.setAdapter(videoAudioOptionsAdapter);
                    _audioOptions.setOnItemClickListener(this);
                }

                // Opening the panel cancels the hide timer so the controls stay visible while a
                // choice is made; closing it restarts the timer.
                if(mVideoAudioOptionsContainer.getVisibility() == View.VISIBLE)
                {
                    mVideoAudioOptionsContainer.setVisibility(View.GONE);
                    mToggleTimer.start();
                }
                else
                {
                    mVideoAudioOptionsContainer.setVisibility(View.VISIBLE);
                    mToggleTimer.cancel();
                }

                // Each press of the options button is reported as a pause at the current position.
                CTOManager.getInstance().trackPauseForCoreId(""+_contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, getPlaybackPositionSeconds()*1f);
                break;
            case R.id.video_favorite_button:

                String contentId = _contentData.getId();
                boolean wasFavorite = _authManager.isFavorite(_contentData.getId());
                // The button flips before the account call, so the UI changes immediately; the
                // analytics flag records the new state.
                mVideoFavourites.updateToggle(!wasFavorite);
                if (wasFavorite) {
                    _authManager.toggleFavorite(contentId);
                    _analyticsManager.trackFavouriteToggledFromPlayer(_contentData.baseItemModel, false);
                } else {
                    _authManager.toggleFavorite(contentId);
                    _analyticsManager.trackFavouriteToggledFromPlayer(_contentData.baseItemModel, true);
                }
                break;
            case R.id.touch_event_overlay:
                // While the end card is expanded, taps belong to the card and do not toggle the
                // controls.
                if((!isEndCardViewAttached || endCardState != EndCardView.EndCardState.EXPANDED )) {
                    toggleVideoControls(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The rendering engine builds the card view from the module model, and the card is pinned to
     * the bottom of the player layout; it is added to the view tree later by attachEndCard.
     */
    private void populateEndCard(EndCardListModuleModel moduleModel) {
        endCardView = (EndCardView) renderingEngine.createModuleFromModel(moduleModel, mMainRelativeLayout, this);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)endCardView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        endCardView.setLayoutParams(layoutParams);
    }

    protected void playPlayer() {
        getPlayer().resume();
        mButtonPlayPause.setImageDrawable(ContextHelper.getDrawable(getContext(), getButtonDrawablePause()));
    }

    /**
     * Resumes the player, restarts session validation and the hide timer, and clears pauseOnStart
     * so a later restart does not begin paused. Clearing the 70% flag lets that event fire again
     * after each play.
     */
    protected void doPlayerPlay() {
        keepScreenOn();

        playPlayer();

        startSessionValidation();

        mPlayMediaRequest.pauseOnStart = false;
        mToggleTimer.start();

        hasContentReached70Percent = false;
        _analyticsManager.trackPlaybackStarted(_contentData.baseItemModel, mPlayMediaRequest.isStreamingPlayback());

        // The START event is given the content duration as its position value.
        CTOManager.getInstance().trackContentStateForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, getPlayer().getContentDurationSeconds() * 1f, CTOManager.TrackingType.START);
    }

    protected void pausePlayer() {
        getPlayer().pause();
        mButtonPlayPause.setImageDrawable(ContextHelper.getDrawable(getContext(), getButtonDrawablePlay()));
    }

    /**
     * Does anything only while playing. Local analytics always get the position, but the server
     * progress update, session-validation stop and pause events need a connection.
     */
    protected void doPlayerPause() {
        if(getPlayer() == null) {
            return;
        }
        if (getPlayer() != null) {
            if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
                try {
                    enableScreenSaver();

                    pausePlayer();

                    mToggleTimer.cancel();
                    // Marks a paused live stream as sought so the player treats the resume point
                    // as a moved position.
                    if(getPlayer().getIsLiveStream())
                        getPlayer().setLiveStreamSought(true);

                    // Track progress and save position
                    _analyticsManager.updatePlaybackProgress(mPlayingTimeSeconds);

                    if (ConnectionManager.isOnline()) {
                        updateContentProgress();
                        stopSessionValidation();
                        _analyticsManager.trackPlaybackPaused();
                        CTOManager.getInstance().trackContentStateForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, getPlayer().getContentDurationSeconds() * 1f, CTOManager.TrackingType.PAUSE);
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "doPlayerPause error", ex);
                }
            }
        }
    }

    /**
     * The presenter's error callbacks are only logged here; no message is shown to the user.
     */
    @Override
    public void showUnknownError() {
        Log.d(TAG, "showUnknownError");
    }

    @Override
    public void showNetworkConnectionError() {
        Log.d(TAG, "showNetworkConnectionError");
    }

    @Override
    public Context getContext() {
        // The base context is used for drawables, adapters and rendering, not the activity itself.
        return super.getBaseContext();
    }

    @Override
    public void showMaintenanceError() {
        Log.d(TAG, "showMaintenanceError");
    }

    @Override
    public void showTechnicalDifficultiesError() {
        Log.d(TAG, "showTechnicalDifficultiesError");
    }

    @Override
    public void executeOnUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }


    /**
     * Switches between play and pause based on the player's current state; anything other than
     * PLAYING counts as paused.
     */
    private void togglePlayPause() {
        if (mPlayerHolder != null && getPlayer() == null)
            return;

        if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue()) {
            doPlayerPause();
        } else {
            doPlayerPlay();
        }
    }


    /**
     * Reports the stop position through the progress updater. Streams and previews report only
     * while mIsStreamOpen is true; downloads report whenever an updater exists. Success clears
     * mIsStreamOpen, so a second call on the same stream reports nothing.
     */
    protected void contentStopped() {
        // Don't try to update stream close status if the stream isn't open.
        if (mMediaProgressUpdater != null && (mIsStreamOpen || (!mPlayMediaRequest.isStreamingPreview() && !mPlayMediaRequest.isStreamingPlayback()))) {
            try {
                mMediaProgressUpdater.contentStopped(mPlayingTimeSeconds);
                mIsStreamOpen = false;
            } catch (Exception ex) {
                Log.e(TAG, "contentStopped error", ex);
            }
        }
    }


    /**
     * Reports completion the same way, but only non-streaming items skip the open-stream check.
     * mViewingComplete stops the later end-of-playback events in trackCloseState and onDestroy.
     */
    protected void contentViewingComplete() {
        // Don't try to update stream close status if the stream isn't open.
        if (mMediaProgressUpdater != null && (mIsStreamOpen || !mPlayMediaRequest.isStreamingPlayback())) {
            try {
                mMediaProgressUpdater.contentViewingComplete();
                mIsStreamOpen = false;
            } catch (Exception ex) {
                Log.e(TAG, "contentViewingComplete error", ex);
            }
            mViewingComplete = true;
            _analyticsManager.trackPlaybackCompleted();
            // The COMPLETE event is given the content duration as its position value.
            CTOManager.getInstance().trackContentStateForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, getPlayer().getContentDurationSeconds() * 1f, CTOManager.TrackingType.COMPLETE);
        }
    }

    /**
     * Sends the current position through the updater. When the player is already paused, pause
     * analytics are also sent, which is what happens when doPlayerPause calls it right after
     * pausing.
     */
    protected void updateContentProgress() {
        if (mMediaProgressUpdater != null) {
            mMediaProgressUpdater.updateContentProgress(mPlayingTimeSeconds);
            if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PAUSED.getValue()) {
                _analyticsManager.trackPlaybackPaused();
                CTOManager.getInstance().trackContentStateForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, getPlayer().getContentDurationSeconds() * 1f, CTOManager.TrackingType.PAUSE);
            }
        }
    }

    protected boolean isOnline() {
        // The ConnectivityManager is fetched once and cached; a network counts as online only when
        // it is both active and connected.
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        return (netInfo != null && netInfo.isConnected());
    }

    protected void keepScreenOn() {
        Log.d(TAG, "keep Screen On");
        // The keep-screen-on flag is added on play and cleared by enableScreenSaver on pause,
        // errors and teardown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void enableScreenSaver() {
        Log.d(TAG, "enable Screen Saver");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Hides the panel if it is showing. Otherwise it shows the panel only when fromRewind is false
     * and a stream is open, so the timer and the expanded end card, which pass true, can only hide
     * it. Showing restarts the hide timer; hiding also closes the options panel.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void toggleVideoControls(boolean fromRewind) {
        Log.d(TAG, "toggleVideoControls: " + fromRewind);
        if (mControlPanelLinearLayout != null && mControlPanelLinearLayout.isShown()) {
            mToggleTimer.cancel();
            mControlPanelLinearLayout.clearAnimation();
            mControlPanelLinearLayout.startAnimation(mControlPanelLinearLayoutFadeOut);
            mMainRelativeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
            if (mVideoAudioOptionsContainer.getVisibility() == View.VISIBLE)
                mVideoAudioOptionsContainer.setVisibility(View.GONE);
        } else if (!fromRewind && mIsStreamOpen) {
            mToggleTimer.start();
            mControlPanelLinearLayout.clearAnimation();
            mControlPanelLinearLayout.startAnimation(mControlPanelLinearLayoutFadeIn);
            mMainRelativeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }
        }
    }

    /**
     * Gives the second at which the content is considered over: the credits start for movies and
     * episodes, the length for plain videos, and Integer.MAX_VALUE, meaning never, for any other
     * type.
     */
    private int getContentEndTime() {
        if (_contentData.baseItemModel instanceof MovieItemModel) {
            return ((MovieItemModel)_contentData.baseItemModel).getCreditStartTime();
        } else if (_contentData.baseItemModel instanceof EpisodeItemModel) {
            return ((EpisodeItemModel) _contentData.baseItemModel).getCreditStartTime();
        } else if (_contentData.baseItemModel instanceof VideoItemModel) {
            return ((VideoItemModel) _contentData.baseItemModel).getLength();
        }
        return Integer.MAX_VALUE;
    }


    protected void hideSpinner() {
        // Posted to the handler so player callbacks on other threads can dismiss the spinner.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cancelPlayerProgressDialog();
            }
        });
    }

    /**
     * Hook called at the start of onPlaybackStarted; empty here.
     */
    protected void playbackStarted() {
    }

    /**
     * Used when content information arrives for a download, keyed by the download's database id.
     */
    private void initializeProgressUpdaterForDownload() {
        mMediaProgressUpdater = new DownloadMediaProgressUpdater(getContext(), mPlayMediaRequest.downloadedInfoDbId);
    }

    /**
     * The fade-in makes the panel visible when it starts and the fade-out hides it when it ends,
     * so the panel is drawn for the whole animation. INVISIBLE keeps its layout space.
     */
    protected void createFadeAnimations() {
        // create the fade animations
        mControlPanelLinearLayoutFadeIn = AnimationUtils.loadAnimation(this, R.anim.button_fade_in);
        mControlPanelLinearLayoutFadeOut = AnimationUtils.loadAnimation(this, R.anim.button_fade_out);

        // set the anim listeners
        mControlPanelLinearLayoutFadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mControlPanelLinearLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        mControlPanelLinearLayoutFadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mControlPanelLinearLayout.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * A fade-out that waits 1 s before starting; its listener sets mRewindButton visible when it
     * ends.
     */
    protected void createRewindAnimation() {
        mAnimfadeOut = AnimationUtils.loadAnimation(getBaseContext(), R.anim.button_fade_out);
        mAnimfadeOut.setStartOffset(1000);
        mAnimfadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRewindButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public String getInitFailedMessage() {
        return MessageHelper.getLocalizedString(getString(R.string.cpInitFailed));
    }

    /**
     * Calls Dispose on every caption that is still reachable; entries whose captions were
     * collected are skipped. The list itself is not cleared.
     */
    protected void Dispose() {
        for (WeakReference<IDisposable> weakReference : disposables) {
            IDisposable disposable = weakReference.get();
            if(null != disposable)
            {
                disposable.Dispose();
            }
        }
    }

    /**
     * Opens a buffered file stream for each caption that lacks one, using its local path. A
     * failure is logged and leaves that caption without a stream. The same list object is
     * returned; null stays null.
     */
    protected List<SideloadedCaption> convertToFileStreamMap(List<SideloadedCaption> cpList) {

        if (null != cpList) {
            for (SideloadedCaption caption : cpList) {
                if (null != caption.getLocalFileInputStream())
                    continue;

                try {
                    String filepath = caption.getLocalPath();
                    File newFile = new File(filepath);
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(newFile));
                    caption.setLocalFileInputStream(bufferedInputStream);
                } catch (Exception ex) {
                    Log.e(TAG, "convertToFileStreamMap error", ex);
                }
            }
        }
        return cpList;
    }

    /**
     * Runs when the view-content step completes. Streamed, non-preview items get a streaming
     * updater that closes viewContentStreamToClose, plus a session validator started at once.
     * Downloads with a database id get the download updater. Otherwise nothing changes.
     */
    protected void initializeProgressUpdaterForStream() {
        if (mPlayMediaRequest.isStreamingPlayback() && !mPlayMediaRequest.isStreamingPreview()) {
            mIsStreamOpen = true;
            JsonClientDelegate delegate = new JsonClientDelegate<UpdateContentProgress.Response>(getContext()) {
                @Override
                public void OnRequestError(WebServiceException exception) {
                    Log.e(TAG, "initializeProgressUpdaterForStream", exception);
                    super.OnRequestError(exception);
                }

                @Override
                public void OnRequestSuccessful(UpdateContentProgress.Response response) {
                    super.OnRequestSuccessful(response);
                }
            };
            mMediaProgressUpdater = new StreamingMediaProgressUpdater(getContext(), delegate, mPlayMediaRequest.productId, mPlayMediaRequest.productExternalReference, mPlayMediaRequest.productExternalReferenceType, mPlayMediaRequest.pricingPlanId, null, mPlayMediaRequest.viewContentStreamToClose);

            mSessionValidator = new PlaybackSessionValidator(getPlayer(), mMediaProgressUpdater);
            startSessionValidation();
        } else if (mPlayMediaRequest.downloadedInfoDbId > 0) {
            mMediaProgressUpdater = new DownloadMediaProgressUpdater(getContext(), mPlayMediaRequest.downloadedInfoDbId);
        }
    }

    protected void updateSpinnerStatusFromPlayer(final String statusMessage) {
        Log.d(TAG, "updateSpinnerStatusFromPlayer " + statusMessage);
        // Put at the front of the queue so the buffering spinner appears before other posted work.
        mHandler.postAtFrontOfQueue(new Runnable() {
            @Override
            public void run() {
                showPlayerProgress(statusMessage);
            }
        });
    }

    /**
     * In countdown mode it shows the time left. For example, with a 600 s duration at 125 s it
     * shows a minus followed by the time for 475 s; otherwise it shows the time for 125 s.
     */
    protected void flipDurationTimer(int seconds) {
        if (mIsCountdownTimeOn) {
            updateStatusTextView("-" + Tools.convertToNiceTime(getPlayer().getContentDurationSeconds() - seconds), mTimeCountdownText);
        } else {
            updateStatusTextView(Tools.convertToNiceTime(seconds), mTimeCountdownText);
        }
    }

    protected void updateStatusTextView(final String strMsg, final TextView tv) {
        // Posted to the handler so it can be called from player threads; any Throwable from the
        // view is caught and only logged.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    tv.setText(strMsg);
                } catch (Throwable th) {
                    Log.w(TAG, "Unable to update status message: " + strMsg, th);
                }
            }
        });
    }

    protected void resetTimer(CountDownTimer timer) {
        // Cancel then start gives a full new six seconds before the controls hide.
        timer.cancel();
        timer.start();
    }

    protected long getElapsedTime() {
        // Milliseconds since mStartTime, which onResume and startPlaybackOrGetData set; used only
        // in log messages.
        return System.currentTimeMillis() - mStartTime;
    }

    protected void updateUserMessage(final String strMsg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mStatusText.setText(strMsg);
                } catch (Throwable th) {
                    Log.w(TAG, "Unable to update user message: " + strMsg, th);
                }
            }
        });
    }

    private void startSessionValidation() {
        if (mSessionValidator != null) {
            mSessionValidator.start();
        }
    }

    /**
     * Only captions that implement IDisposable are tracked; others are not released by Dispose.
     */
    private void AddToDisposables(List<SideloadedCaption> value)
    {
        for(SideloadedCaption scaption : value)
        {
            if(scaption instanceof IDisposable)
            {
                IDisposable disposable = (IDisposable) scaption;
                disposables.add(new WeakReference<IDisposable>(disposable));
            }
        }
    }

    /**
     * Builds caption tracks for a download from its database row. Returns null when the row or its
     * caption path is missing.
     */
    private List<SideloadedCaption> getSideloadedCaptions(int downloadedInfoDbId){

        DownloadedInfo downloadedInfo = mDownloadHelper.getDownloadInfo(downloadedInfoDbId);
        List<SideloadedCaption> sideloadedCaptions;
        if(null != downloadedInfo && null!=downloadedInfo.ClosedCaptionFilePath)
        {
            // A .dfxp file is used directly as a single caption track
            if(downloadedInfo.ClosedCaptionFilePath.endsWith(".dfxp"))
            {
                // A single .dfxp file becomes one track named from the localized generic caption
                // text with index 1; its remote URL is kept along with the local path.
                String name = MessageHelper.getLocalizedString(getResources().getString(R.string.captionGenericNameText));
                String generatedName = SideloadedCaption.getGenericCaptionName(name, 1);
                sideloadedCaptions = new ArrayList<>();

                SideloadedCaption c = new SideloadedCaption(generatedName, generatedName, downloadedInfo.ClosedCaptionURL);
                c.setLocalPath(downloadedInfo.ClosedCaptionFilePath);
                sideloadedCaptions.add(c);
                return sideloadedCaptions;
            }
            else
            {
                // Otherwise the folder holds a json description of the captions
                String path = downloadedInfo.ClosedCaptionFilePath;
                // For any other path, captions.json inside that folder describes the tracks. It is
                // read in 1024-byte chunks; a missing file leaves the contents empty.
                File captionMetadata = new File(path, "captions.json");
                StringBuffer contents = new StringBuffer("");
                if (captionMetadata.exists()) {
                    try {
                        FileInputStream inputStream = new FileInputStream(captionMetadata);
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        try {
                            while (true) {
                                bytesRead = inputStream.read(buffer);
                                if (bytesRead == -1) {
                                    break;
                                } else {
                                    contents.append(new String(buffer, 0, bytesRead));
                                }
                            }
                        } catch (IOException ioe) {
                            Log.e(TAG, "Error reading contents of caption metadata", ioe);
                        }
                    } catch (FileNotFoundException fnf) {
                        Log.e(TAG, "Error loading captions from: " + captionMetadata.getAbsolutePath(), fnf);
                    }
                }
                // A null parse result turns into a null list, the same as having no captions.
                JsonConverter<SideloadedCaptions> conv = new JsonConverter<>();
                SideloadedCaptions item = conv.fromJson(contents.toString(), SideloadedCaptions.class);
                sideloadedCaptions = null != item ? item.getSideloadedCaptions() : null;
            }
        }
        else
        {
            Log.d(TAG, "No closed captions url found in DB, will not sideload captions");
            sideloadedCaptions = null;
        }
        return sideloadedCaptions;
    }

    /**
     * The controller reports every playback event here. The listener turns those events into UI
     * updates, progress reports, analytics and end-card handling, and cleanupActivity nulls the
     * field during teardown.
     */
    PlaybackEventListener mPlaybackEventListener = new PlaybackEventListener() {

        // Last content information from the player; duration text and track lists are read from
        // it.
        private MediaPlaybackInfo mMediaPlaybackInfo = null;

        @Override
        public void onInitializingPlayback() {
            Log.d(TAG, "Initializing play: " + getElapsedTime());
            showPlayerProgress(getResources().getString(R.string.connecting));
        }

        // Moves the seek bar unless the user is dragging, and stops there if the duration is
        // unknown (0). Otherwise it stores the position, checks for credits, and from 2 s on sends
        // progress, playhead and percentage analytics.
        @Override
        public void onPlaybackProgress(long elapsedSeconds) {

            if (!mSeekBarTracking)
                mSeekBar.setProgress(Utils.safeLongToInt(elapsedSeconds));

            if (getPlayer().getContentDurationSeconds() == 0) {
                return;
            }

            int contentSeconds = Utils.safeLongToInt(getPlayer().getContentDurationSeconds());
            mContentSec = Utils.safeLongToInt(elapsedSeconds);
            flipDurationTimer(Utils.safeLongToInt(elapsedSeconds));
            mPlayingTimeSeconds = Utils.safeLongToInt(elapsedSeconds);

            checkInCredits(mPlayingTimeSeconds);
            // Ignore the following for the first 2 seconds
            if (mPlayingTimeSeconds <= 1)
                return;

            // Track progress and save position
            _analyticsManager.updatePlaybackProgress(mPlayingTimeSeconds);

            logActivity(LogRequestModel.EventType.PROGRESS);

            // With the checkpoint at 1: at 10 s it reports and moves the checkpoint to 20; at 20,
            // 20 is not above 20, so the next report is at 30, then the checkpoint becomes 40. A
            // second skipped by the player, such as 9 to 11, misses the multiple of ten.
            if (mPlayingTimeSeconds > previousPlayheadCheckpoint && mPlayingTimeSeconds % PREVIOUS_PLAYHEAD_CHECKPOINT_OFFSET == 0) {
                CTOManager.getInstance().trackPlayheadPositionForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, mPlayingTimeSeconds * 1f, 0);
                previousPlayheadCheckpoint = (mPlayingTimeSeconds + PREVIOUS_PLAYHEAD_CHECKPOINT_OFFSET);
            }

            // Integer percentage, then a bucket per ten percent. For example, 250 s of 600 gives
            // 41 and index 3; anything under 10% gives index -1 and is skipped, and 100% gives 9.
            int percentCompletedRounded = mPlayingTimeSeconds * 100 / contentSeconds;
            int index = (percentCompletedRounded / 10) - 1; // keep the index within the array bounds
            if (index >= 0 && index <= _percentReached.length - 1) {
                // Each bucket fires once per activity even if the user seeks back and passes it
                // again, because the reached flag stays set.
                if(percentCompletedRounded > _percentReached[index].percent)
                {
                    // Report each percentage point only once, even when the user comes back to it
                    if(!_percentReached[index].reached)
                    {
                        CTOManager.getInstance().trackPercentReachedForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, (percentCompletedRounded * 1f), mPlayingTimeSeconds, 0, 0);
                        _percentReached[index].reached = true;
                    }
                }
                // The 70% event is checked only inside the bucket range, so it needs a valid
                // bucket index as well as the threshold.
                if (percentCompletedRounded >= 70 && !hasContentReached70Percent)
                {
                    hasContentReached70Percent = true;
                    _analyticsManager.trackPlayback70Percent(_contentData.baseItemModel,getCoreId());
                }
            }
        }

        // Maps player error types to app error codes with one shared message prefix. Both license
        // types map to PLAYER_LICENSE_UNAVAILABLE. Only the general player error closes the stream
        // first, and unlisted types are ignored.
        @Override
        public void onError(PlaybackEventListener.PlaybackErrorType errorType, Object details) {
            if (errorType == PlaybackErrorType.DRM_GENERAL) {
                reportError(PlaybackErrors.PLAYER_DRM_GENERAL, "and_csg_video_playback_error_");
            } else if (errorType == PlaybackErrorType.INITIALIZATION_ERROR) {
                reportError(PlaybackErrors.PLAYER_INITIALIZATION_ERROR, "and_csg_video_playback_error_");
            } else if (errorType == PlaybackErrorType.LICENSE_EXPIRED) {
                reportError(PlaybackErrors.PLAYER_LICENSE_UNAVAILABLE, "and_csg_video_playback_error_");
            } else if (errorType == PlaybackErrorType.CANNOT_OPEN_CONTENT_ERROR) {
                reportError(PlaybackErrors.PLAYER_CANNOT_OPEN_CONTENT_ERROR, "and_csg_video_playback_error_");
            } else if (errorType == PlaybackErrorType.LICENSE_UNAVAILABLE) {
                reportError(PlaybackErrors.PLAYER_LICENSE_UNAVAILABLE, "and_csg_video_playback_error_");
            } else if (errorType == PlaybackErrorType.PLAYER_GENERAL) {
                contentStopped();
                reportError(PlaybackErrors.PLAYER_GENERAL, "and_csg_video_playback_error_");
            }
        }

        // Downloads save their position before the player stops; streams report through
        // contentStopped instead.
        @Override
        public void onBeforePlaybackStopped() {
            cancelPlayerProgressDialog();

            if (!mPlayMediaRequest.isStreamingPlayback()) {
                updateContentProgress();
            }
        }

        // The presenter chooses the starting audio and caption tracks; no language preference is
        // given, so track choice rests on these indexes.
        @Override
        public Integer getInitialAudioTrack()
        {
            Log.d(TAG, "getInitihalAudioTrack");
            return mPresenter.getAudioSelectionInManifest();
        }

        @Override
        public Integer getInitialSubtitleTrack()
        {
            return mPresenter.getCCSelection();
        }

        @Override
        public String getAudioTrackLanguagePreference()
        {
            return null;
        }

        // For downloads it records the first-play date and creates the download progress updater.
        // A known duration is written to the status text. For manifest content, the second
        // argument to setContentInfo is true only for SideLoadedOverInStream; initializePlay sets
        // SideloadedOnly, so for requests it starts the argument is false.
        @Override
        public void onPlaybackContentInformationAvailable(MediaPlaybackInfo info) {
            mMediaPlaybackInfo = info;
            if (mPlayMediaRequest.downloadedInfoDbId > 0) {
                mDownloadHelper.getDownloadedInfoAndUpdateFirstPlayDateById(mPlayMediaRequest.downloadedInfoDbId, new Date());
                initializeProgressUpdaterForDownload();
            }

            // Update the duration text
            if (mMediaPlaybackInfo.getDuration() > 0) {
                updateUserMessage(Tools.convertToNiceTime(mMediaPlaybackInfo.getDuration()));
            }

            //check for manifest playback
            if((mPlayMediaRequest.isStreamingPlayback() || DownloadHelper.isManifest(mPlayMediaRequest.contentUrl))
                    && mMediaPlaybackInfo.getContentInfo() instanceof DaandExoContentInfo)
            {
                // Manifest content passes its track info to the presenter for the audio and
                // caption lists. The presenter reads the Daand player's track info; the HLS
                // player's info is of another kind and is not handed to it.
                mPresenter.setContentInfo((DaandExoContentInfo) mMediaPlaybackInfo.getContentInfo(), mPlayMediaRequest.captionTypePreference == Enums.CaptionTypePreference.SideLoadedOverInStream);
            }
        }

        @Override
        public void onSeekComplete() {
        }

        // Clears the completion flag, then on the UI thread sets the seek bar's max once, while it
        // is still 0, reports the start, hides the spinner and switches the button to its pause
        // image.
        @Override
        public void onPlaybackStarted() {

            playbackStarted();
            mViewingComplete = false;

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mSeekBar.getMax() == 0) {
                            int duration = (int) getPlayer().getContentDurationSeconds();
                            mSeekBar.setMax(duration);
                            updateStatusTextView(Tools.convertToNiceTime(getPlayer().getContentDurationSeconds()), mStatusText);
                        }

                        _analyticsManager.trackEndUserFlowVideoContentPlaybackStarted();
                        _analyticsManager.trackPlaybackStarted(_contentData.baseItemModel, mPlayMediaRequest.isStreamingPlayback());
                        CTOManager.getInstance().trackContentStateForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, getPlayer().getContentDurationSeconds() * 1f, CTOManager.TrackingType.START);
                        hideSpinner();


                        if (mButtonPlayPause != null)
                            mButtonPlayPause.setImageDrawable(ContextHelper.getDrawable(getContext(), getButtonDrawablePause()));
                    } catch (Throwable th) {
                        Log.w(TAG, "Error setting drawable pause button:", th);
                    }
                }
            });
        }


        // Clears the validator and updater only when a validator exists, which happens for
        // streams. A download's updater is left in place.
        @Override
        public void onPlaybackStopped() {
            if (mSessionValidator != null) {
                mSessionValidator.stop();
                mSessionValidator = null;
                mMediaProgressUpdater = null;
            }
        }

        // Shows the buffering spinner and reports the buffering start to both analytics paths;
        // CTOManager is skipped when there is no content data.
        @Override
        public void onBufferingBegin() {
            updateSpinnerStatusFromPlayer(getResources().getString(R.string.buffering));

            // Track eventing
            _analyticsManager.trackBufferingStarted();

            if (_contentData != null) {
                CTOManager.getInstance().trackBufferingForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, 0f, 0, 0, CTOManager.TrackingType.BUFFER_START);
            }
        }

        @Override
        public void onBufferingEnd() {
            hideSpinner();

            // Track eventing
            _analyticsManager.trackBufferingEnded();

            if (_contentData != null) {
                // The end of buffering is sent to CTOManager as two events, complete and end, in
                // this order.
                CTOManager.getInstance().trackBufferingForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, 0f, 0, 0, CTOManager.TrackingType.BUFFER_COMPLETE);
                CTOManager.getInstance().trackBufferingForCoreId("" + _contentData.getId(), _contentData.getModuleContentType(), mPlayMediaRequest.isStreamingPlayback() ? CTOManager.MediaPlayType.STREAM : nonStreamingMediaPlayType, 0f, 0, 0, CTOManager.TrackingType.BUFFER_END);
            }

            getPlayer().resize(videoWidth, videoHeight);
        }

        // Runs on the UI thread: it sends the final progress, resets the checkpoint, marks viewing
        // complete, and then expands the end card, attaching it first if needed. Without a card it
        // closes the player.
        @Override
        public void onEndOfContent() {

            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    _analyticsManager.updatePlaybackProgress(mPlayingTimeSeconds);
                    logActivity(LogRequestModel.EventType.PROGRESS);
                    previousPlayheadCheckpoint = PREVIOUS_PLAYHEAD_CHECKPOINT_OFFSET;
                    contentViewingComplete();

                    if(isEndCardViewAttached) {
                        endCardView.expandAndLeaveExpanded();
                    } else if(endCardView != null) {
                        attachEndCard();
                        endCardView.expandAndLeaveExpanded();
                    } else {
                        close();
                    }
                }
            });
        }


        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            float aspectRatio;
            // Width is scaled by the pixel aspect before dividing. For example, 1440x1080 with a
            // pixel ratio of 1.333 gives about 1920/1080 = 1.78; a height of 0 gives 1 instead of
            // dividing by zero.
            aspectRatio = height == 0 ? 1 : (width * pixelWidthHeightRatio) / height;
            Log.d(TAG, "onVideoSizeChanged");
            if (mSurfaceViewContainer == null)
                mSurfaceViewContainer = (AspectRatioFrameLayout) findViewById(R.id.movieFrame);

            mSurfaceViewContainer.setAspectRatio(aspectRatio);
        }
    };

    /**
     * Attaches the end card the first time playback reaches the credits, if a card was fetched.
     */
    private void checkInCredits(int seconds) {
        if (!isEndCardViewAttached && endCardView != null) {
            if (isInCredits(seconds)) {
                attachEndCard();
            }
        }
    }

    /**
     * Treats a start point in the last tenth as finished; for example, a 600 s video gives 540.
     * Only plain videos have a known length. For the MAX_VALUE default, contentDuration * 9 wraps
     * in int arithmetic and the threshold becomes 214748363 s, which no real start reaches.
     */
    private boolean isCloseToOrAtEnd(int seconds) {
        int contentDuration = Integer.MAX_VALUE;
        if(_contentData.baseItemModel instanceof VideoItemModel) {
            contentDuration = ((VideoItemModel)_contentData.baseItemModel).getLength();
        }
        return seconds >= ((contentDuration * 9) / 10);
    }

    /**
     * An end time of 0 or 1 is treated as unknown and never reached. For example, credits at 1320
     * make 1320 s and later count as credits.
     */
    private boolean isInCredits(int seconds) {
        int contentEndTime = getContentEndTime();
        int endTime = Integer.MAX_VALUE;
        if (contentEndTime > 1) {
            endTime = contentEndTime;
        }
        return seconds >= endTime;
    }

    @Override
    public void onMoreInfo(BaseItemModel model) {

    }

    /**
     * Books are handed to MainActivity. Any other item replaces _contentData and restarts this
     * player in place with a freshly built intent, ending the old item's analytics before starting
     * the new one's.
     */
    @Override
    public void onPlay(BaseItemModel model) {
        if(model == null) {
            return;
        }
        if (model.getModuleContentType() == ModuleContentType.Book) {
            MainActivity.getInstance().onPlay(model);
        } else {
            _contentData = new ContentData(model);
            Intent intent = NavigationHelperBase.buildItemPlayerIntent(this, model, false);
            restartPlayerWithIntent(intent);
            _analyticsManager.trackPlaybackEnded();
            _analyticsManager.trackPlayStart(model);
        }
    }

    @Override
    public void onPlay(BaseItemModel model, int position, BaseModuleModel moduleModel, boolean endCard) {
        onPlay(model);
    }

    @Override
    public void onFavourite(BaseItemModel model) {

    }

    @Override
    public void onDownload(BaseItemModel model) {

    }

    @Override
    public void onView(BaseItemModel model) {

    }

    @Override
    public void onView(BaseItemModel model, int position, BaseModuleModel moduleModel) {

    }


    /**
     * Tears the old item down in order: pause, restore low-profile system UI, close the streaming
     * session through the old updater, stop the controller, forget the position and dispose
     * captions. It then drops the option adapters so the next options press rebuilds them for the
     * new item, and loads and starts the new request with its own end card.
     */
    private void restartPlayerWithIntent(Intent intent) {
        if (getPlayer().getPlayerState() == IMediaPlayer.PlayerState.PLAYING.getValue())
            doPlayerPause();

        hideStatusBar();
        enableScreenSaver();
        mMainRelativeLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        if (mSessionValidator != null) {
            mSessionValidator.stop();
            mSessionValidator = null;
            if (mMediaProgressUpdater != null) {
                mMediaProgressUpdater.contentStopped(mPlayingTimeSeconds);
                mMediaProgressUpdater = null;
            }
        }
        mConcurrentPlaybackController.stop();
        // -1 keeps the old item's position from being used as the new item's start point in
        // startPlaybackOrGetData.
        mPlayingTimeSeconds = -1;
        Dispose();
        // The options are the old item's: they are built afresh for the new one on the next press.
        videoAudioOptionsAdapter = null;
        videoSubtitleOptionsAdapter = null;
        prevLangPosition = 0;
        setupPlayer(intent);
        updateTokenAndStartPlayback();
        setupEndCard();
    }

    /**
     * Replaces the request from the intent's parcelable extra and builds a new initializer for it.
     * The previous session is then closed through the existing updater, and RESULT_OK is set as
     * the default result.
     */
    public void setupPlayer(Intent contentIntent) {

        mPlayMediaRequest = (PlayMediaRequest) contentIntent.getParcelableExtra("app.ascendon.shared.player.MEDIA_REQUEST");

        mPlayerInitializer = new PlayerInitializerWrapper(mPlayMediaRequest);

        cleanupPlaybackSession();
        hasPlaybackIntent = true;

        setResult(RESULT_OK);
        String message = "Preparing to play video with the following parameters:\n" + " Content Url: %s \n" + " Name: %s \n" + "Start Playback From: %d";
        String formattedMessage = String.format(Locale.getDefault(), message, mPlayMediaRequest.contentUrl, mPlayMediaRequest.productName, mPlayMediaRequest.startPosition);
        Log.d(TAG, formattedMessage);
    }

    @Override
    public IMediaPlayer getPlayer() {
        // Returns null whenever the holder was not created, as when onCreate ran with the screen
        // off.
        return (mPlayerHolder != null) ? mPlayerHolder.getCurrentPlayer() : null;
    }

    @Override
    public void onLoadCastPlayer(int currentPosition) {

    }

    @Override
    public void onLoadCastData(CsgItemModel model) {

    }

    @Override
    public void onStateUpdated(int currentPlayBackStatus) {

    }

    @Override
    public void onCloseStream(CsgItemModel model) {

    }

    @Override
    public void setLanguageIconVisibility(boolean visibility) {
    }

    @Override
    public void showProcessing(boolean show) {
    }

    /**
     * The play/pause button uses the same two drawables for streams and downloads.
     */
    private int getButtonDrawablePause() {
        return R.drawable.offline_pause;
    }

    private int getButtonDrawablePlay() {
        return R.drawable.offline_play;
    }

    @Override
    protected boolean canRotateOnPhone() {
        return true;
    }

    @Override
    public void setDetailItem(BaseItemModel item) {
    }

    @Override
    public BaseItemModel getDetailItem() {
        return null;
    }

    @Override
    public void setContentLayer(ContentLayerItemModel value) {
    }

    @Override
    public ContentLayerItemModel getContentLayer() {
        return null;
    }

    /**
     * Subclasses can override these ids and the layout to use a different player screen.
     */
    protected int getPlayPauseImageButton() {
        return R.id.video_play_pause_button;
    }

    protected int getSeekBar() {
        return R.id.video_seekbar;
    }

    protected int getContentView() {
        return R.layout.activity_video_player;
    }

    /**
     * Builds the callbacks for the streaming initialization flow. onStep creates the progress
     * updater as soon as view-content completes; onResult fills the request from the parsed
     * viewable media and starts playback; onFailureStep sends failures to the matching error
     * check.
     */
    MediaInitializationDelegate makeMediaInitDelegate() {
        return new MediaInitializationDelegate(this) {
            @Override
            public void onResult(MediaInitializationFlowResult result) {

                // A cancelled flow or an empty media list returns silently, leaving the spinner as
                // it was.
                if(result.getWasCancelled() || result.getViewContentResponse() == null || result.getViewContentResponse().ViewableMedia == null || result.getViewContentResponse().ViewableMedia.isEmpty()) {
                    // Initialization cancelled or ViewableMedia is empty
                    return;
                }
                List<Enums.MediaFormatType> supportedFormats = new ArrayList<>();
                supportedFormats.add(Enums.MediaFormatType.SmoothStreaming);
                // The parser is given only SmoothStreaming as a supported format.
                ViewableMediaParser parser = new ViewableMediaParser(result.getViewContentResponse(), supportedFormats);
                ViewableMedia vm = parser.getViewableContent();

                mPlayMediaRequest.contentUrl = vm.ContentUrl;
                // Content counts as protected whenever a license token came back.
                mPlayMediaRequest.isProtected = vm.LicenseRequestToken != null;
                mPlayMediaRequest.sideloadedCaptions = result.getSideLoadedCaptionList();
                availableMedia = result.getViewContentResponse().AvailableMedia;
                // A fresh result clears any audio rendition chosen for the previous playback.
                MEDIA_ID = null;
                // Falls back to SmoothStreaming when the flow reports no format.
                Enums.MediaFormatType contentFormat = result.getContentFormatType() != null ? result.getContentFormatType() : Enums.MediaFormatType.SmoothStreaming;
                mPlayMediaRequest.contentFormatType = contentFormat.getValue();
                if (!vm.ContentUrl.equals("")) {
                    mIsStreamOpen = true;
                }
                // A saved start point in the last tenth of a video restarts it from 0 rather than
                // almost at the end.
                if (isCloseToOrAtEnd(mPlayMediaRequest.startPosition)) {
                    mPlayMediaRequest.startPosition = 0;
                }
                if(mPlayMediaRequest.sideloadedCaptions!=null && mPlayMediaRequest.sideloadedCaptions.size()>0)
                {
                    AddToDisposables(mPlayMediaRequest.sideloadedCaptions);
                    initializePlay(mPlayMediaRequest, mPlayMediaRequest.sideloadedCaptions);
                }
                else
                {
                    initializePlay(mPlayMediaRequest, null);
                }
            }

            // Translates the step name to a number, then acts on it. A failed license step closes
            // an already opened stream at position 0 before the license check. Metadata and
            // caption failures are ignored, and unknown step names are treated like a failed
            // view-content step.
            @Override
            public void onFailureStep(String stepName, Exception exception) {
                super.onFailureStep(stepName, exception);
                int step = -1;
                switch (stepName) {
                    case "VIEWCONTENTFAILED":
                        step = 0;
                        break;
                    case "ACQUIRELICENSEFAILED":
                        step = 1;
                        break;
                    case "MEDIAMETADATAFAILED":
                        step = 2;
                        break;
                    case "RETRIEVESIDELOADEDCAPTIONSFAILED":
                        step = 3;
                        break;
                }
                switch (step) {
                    case 0: // view content failed
                        checkContentNetworkIssues("and_csg_video_initialization_error_", exception);
                        break;
                    case 1: // acquire license failed
                        if(mIsStreamOpen && mMediaProgressUpdater != null) {
                            mMediaProgressUpdater.contentStopped(0);
                        }
                        checkLicenseIssues("and_csg_video_initialization_error_", exception);
                        break;
                    case 2:
                    case 3:
                        break;
                    default:
                        checkContentNetworkIssues("and_csg_video_initialization_error_", exception);
                        break;
                }
            }

            @Override
            public void onStep(String stepName, Object stepResult) {
                super.onStep(stepName, stepResult);
                switch (stepName) {
                    case "VIEWCONTENTSTART":
                        Log.d(TAG, "onStep VIEWCONTENTSTART");
                        break;
                    case "ACQUIRELICENSESTART":
                        Log.d(TAG, "onStep ACQUIRELICENSESTART");

                        break;
                    case "MEDIAMETADATASTART":
                        Log.d(TAG, "onStep MEDIAMETADATASTART");

                        break;
                    case "RETRIEVESIDELOADEDCAPTIONSSTART":
                        Log.d(TAG, "onStep RETRIEVESIDELOADEDCAPTIONSSTART");

                        break;
                    case "VIEWCONTENTCOMPLETE":
                        // Stores the reference the streaming updater must close, then creates the
                        // updater and session validator before the license step runs.
                        MediaInitializationFlowResult viewContent = (MediaInitializationFlowResult) stepResult;
                        mPlayMediaRequest.viewContentStreamToClose = viewContent.getViewContentReference();
                        initializeProgressUpdaterForStream();
                        Log.d(TAG, "onStep VIEWCONTENTCOMPLETE");


                        break;
                    case "ACQUIRELICENSECOMPLETE":
                        Log.d(TAG, "onStep ACQUIRELICENSECOMPLETE");

                        break;
                    case "MEDIAMETADATACOMPLETE":
                        Log.d(TAG, "onStep MEDIAMETADATACOMPLETE");

                        break;
                    case "RETRIEVESIDELOADEDCAPTIONSCOMPLETE":
                        Log.d(TAG, "onStep RETRIEVESIDELOADEDCAPTIONSCOMPLETE");

                        break;
                }
            }
        };
    }

    /**
     * Closes any open session through the current updater, stops validation, and drops both
     * objects so later calls report nothing.
     */
    protected void cleanupPlaybackSession() {
        contentStopped();

        stopSessionValidation();

        mSessionValidator = null;
        mMediaProgressUpdater = null;
    }

    /**
     * After this, getPlaybackEventListener returns null because the listener field is cleared once
     * the controller is cleaned up.
     */
    private void cleanupActivity() {
        cleanupPlaybackSession();
        if (mConcurrentPlaybackController != null) {
            mConcurrentPlaybackController.cleanupController();
        }
        mPlaybackEventListener = null;
    }
}
