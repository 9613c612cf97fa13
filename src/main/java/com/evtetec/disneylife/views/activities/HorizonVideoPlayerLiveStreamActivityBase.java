/*
 * Plays one live channel full-screen and overlays an EPG module that fades in and then fades out
 * after a period of inactivity. Startup, channel changes and reconnects all run the same chain. A
 * payment session token request is followed by a guest status check, then a streaming token
 * request. That token is merged into the channel's live stream URL, and playback starts with the
 * shared mPlayMediaRequest. Half a second after playback starts, the EPG is fetched and its module
 * view is rebuilt. The fields _currentChannel, the fade-out handler pair and the wall-clock
 * progress counters are shared across these callbacks, which all run on the main thread.
 */
package com.evtetec.disneylife.views.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.cd.sdk.lib.models.enums.Enums;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.cd.sdk.lib.playback.MediaPlaybackInfo;
import com.cd.sdk.lib.playback.delegates.PlaybackEventListener;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.interfaces.IEpgModuleActions;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ContentData;
import com.evtetec.disneylife.managers.CsgManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.OutageHelper;
import com.evtetec.disneylife.managers.analytics.CTOManager;
import com.evtetec.disneylife.rendering.RenderingEngine;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.rendering.EpgModuleView;
import com.evtetec.horizonhttp.HorizonHttpClient;
import com.evtetec.horizonhttp.datamodel.GuestStatusResponseModel;
import com.evtetec.horizonhttp.datamodel.StreamingTokenResponseModel;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;
import com.evtetec.horizonhttp.datamodel.items.LiveItemModel;
import com.evtetec.horizonhttp.datamodel.modules.EpgModuleModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import roboguice.inject.InjectView;

public class HorizonVideoPlayerLiveStreamActivityBase extends HorizonVideoPlayerActivityBase implements IEpgModuleActions {

    private static final String TAG = HorizonVideoPlayerLiveStreamActivityBase.class.getSimpleName();

    /**
     * Taken once when the activity is constructed; it holds the chosen channel and the HTTP client
     * that every request below uses.
     */
    protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    protected ImageButton _closeButton;
    /**
     * Container for the EPG module view; its children are cleared and replaced on every EPG load.
     */
    @InjectView(R.id.epg_content)
    protected FrameLayout _epgContent;
    protected TextView _videoTitleText;
    protected Animation _epgFadeInAnimation;
    protected Animation _epgFadeOutAnimation;
    protected EpgModuleView _epgModuleView;
    protected ArrayList<ChannelModel> channels;
    protected ChannelModel _currentChannel;

    private EpgModuleModel _module;

    private static final int UPDATE_PROGRESS_DELAY_MS = 1000;
    /**
     * Milliseconds without user interaction before the EPG module fades out.
     */
    private static final int EPG_FADE_OUT_DELAY = 4000;
    /**
     * Milliseconds between starting playback and requesting the EPG for the new channel.
     */
    private static final int CHANNEL_SELECT_DELAY = 500;

    private Handler _updateProgressHandler;
    private Runnable _updateProgressRunnable;
    private Handler _epgFadeOutHandler;
    private Runnable _epgFadeOutRunnable;
    /**
     * Set in onPause and compared in onResume to decide whether the player has been in the
     * background too long.
     */
    private long _pausedTimeStamp = 0;
    private long _resumedTimeStamp = 0;
    /**
     * Baseline and running total, both in milliseconds, for wall-clock playback progress; they are
     * reset when playback starts.
     */
    private long _lastProgressSystemTimeMs = 0;
    private long _currentProgress = 0;

    @Inject
    private RenderingEngine _renderingEngine;

    /**
     * Of these callbacks, only playback start, progress and error do any work here.
     */
    PlaybackEventListener mPlaybackEventListener = new PlaybackEventListener() {
        @Override
        public void onInitializingPlayback() {
        }

        @Override
        public void onPlaybackStarted() {
            if (_epgModuleView != null) {
                _epgModuleView.finishLoading();
            }

            // Resets the baseline so the first progress callback measures only time since this
            // start, not time left over from a previous channel.
            _lastProgressSystemTimeMs = System.currentTimeMillis();
            _currentProgress = 0L;

            startEpgFadeOutHandler();
        }

        @Override
        public void onBufferingBegin() {
        }

        @Override
        public void onBufferingEnd() {
        }

        @Override
        public void onVideoSizeChanged(int videoWidth, int videoHeight, float screenAspectRatio) {
        }

        @Override
        public void onPlaybackProgress(long playbackPosition) {
            // Progress is measured in wall-clock time and reported in seconds.
            final long current_system_time = System.currentTimeMillis();
            // The player's playbackPosition is ignored and elapsed wall-clock time is summed
            // instead. For example, with a baseline of 10000 and a callback at 11500, the total
            // grows by 1500 ms and 1 second is reported, because the division truncates.
            _currentProgress += current_system_time - _lastProgressSystemTimeMs;
            _lastProgressSystemTimeMs = current_system_time;
            _analyticsManager.updatePlaybackProgress(_currentProgress / 1000);
        }

        @Override
        public void onBeforePlaybackStopped() {
        }

        @Override
        public void onPlaybackStopped() {
        }

        @Override
        public void onPlaybackContentInformationAvailable(MediaPlaybackInfo info) {
        }

        @Override
        public void onEndOfContent() {

        }

        @Override
        public void onSeekComplete() {
        }

        @Override
        public void onError(final PlaybackEventListener.PlaybackErrorType type, final Object data) {
            // Every playback error type goes to the app-wide error handler with no error object.
            horizonApp.handleGlobalError(null);
        }
    };

    @Override
    public void onShowMore(EpgItemModel epgItemModel, int startPosition, EpgModuleModel epgModuleModel) {
        Log.d(TAG, "onShowMore");
        // Only an item that carries a content path opens the content screen; playback analytics
        // are closed and this player is finished.
        if (epgItemModel != null && epgItemModel.getContentPath() != null) {
            MainActivity.getInstance().showContentFragment(epgItemModel.getContentPath());
            _analyticsManager.trackPlaybackEnded();
            finish();
        }
    }

    @Override
    public void onChannel(ChannelModel selectedChannel) {
        // Cancels any pending fade-out first, so the module does not hide while the new channel
        // loads.
        removeEpgFadeOutHandlers();

        // Re-selecting the channel that is already playing stops here, without restarting the
        // stream.
        if(selectedChannel.getChannelId() == _currentChannel.getChannelId()){
            return;
        }

        Log.d(TAG, "onChannel");

        _analyticsManager.trackPlaybackEnded();

        if (selectedChannel != null) {
            // Stored on the app singleton, which is where onCreate reads the channel from.
            horizonApp.setChosenChannel(selectedChannel);
            _currentChannel = selectedChannel;
            // Restarts the whole token chain, because the streaming token is requested per channel
            // id.
            updateCsgTokenAndStartPlayback();
            _analyticsManager.logData("Live TV Current Channel: " + _currentChannel.getChannelName());
            _analyticsManager.trackBeginUserFlowLiveTvChannel();
            _analyticsManager.trackLiveTvChannelNav(_currentChannel.getChannelId(), _currentChannel.getChannelName());
        }
    }

    @Override
    public void onConnectionChanged(ConnectionManager.ConnectionState connectionState) {
        // On mobile data with streaming limited to Wi-Fi, an active request is paused and the user
        // is told. Any other online state restarts the live stream from position 0 with a fresh
        // token.
        if (connectionState == ConnectionManager.ConnectionState.ONLINE_DATA &&
                ConnectionManager.canStreamOnlyOnWifi()) {
            if (mPlayMediaRequest != null) {
                doPlayerPause();
                showMobileDataDownloadMessage();
            }
        } else {
            if (ConnectionManager.isOnline()) {
                if (mPlayMediaRequest != null) {
                    mPlayMediaRequest.startPosition = 0;
                    _analyticsManager.trackPlaybackEnded();
                    updateCsgTokenAndStartPlayback();
                }
            }
        }
    }

    @Override
    public void setupHorizonRelatedControls(PlayMediaRequest mediaRequest) {
        // Taps on the video surface and on the overlay are both routed to this activity's click
        // handling.
        mSurfaceView.setOnClickListener(this);
        touchEventOverlay.setOnClickListener(this);
    }

    /**
     * Prepare video before starting the player
     *
     * @param intent Intent
     */
    @Override
    public void setupPlayer(final Intent intent) {
        //clean up playback
        cleanupPlaybackSession();

        // Builds a live linear request from the channel name and image. The content URL stays
        // empty until setupAndStartPlayback fills it with the tokenised stream URL.
        mPlayMediaRequest = com.cd.sdk.lib.models.requests.PlayMediaRequest.createLiveLinearRequest(_currentChannel.getChannelName(),
                _currentChannel.getImage(), null, false, null);

        mPlayMediaRequest.contentUrl = "";
        mPlayMediaRequest.startPosition = 0;
        mPlayMediaRequest.contentFormatType = Enums.MediaFormatType.HLS.getValue();

        setResult(RESULT_OK);

        Log.d(TAG, String.format(Locale.getDefault(),
                "Preparing to play live tv with the following parameters:" + "\n" +
                " Content Url: %s \n" +
                " Caption Url: %s \n" +
                "Start Playback From: %d",
                mPlayMediaRequest.contentUrl,
                mPlayMediaRequest.closedCaptionUrl,
                mPlayMediaRequest.startPosition
        ));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so any overridden method the base class calls during creation
        // sees the chosen channel rather than null.
        _currentChannel = horizonApp.getChosenChannel();

        super.onCreate(savedInstanceState);

        showProgressIndicator();
        // Marks this playback as a live stream for analytics.
        nonStreamingMediaPlayType = CTOManager.MediaPlayType.LIVESTREAM;

        _closeButton = (ImageButton) mControlPanelLinearLayout.findViewById(R.id.video_close_button);
        _videoTitleText = (TextView) mControlPanelLinearLayout.findViewById(R.id.video_title_text);
        _epgFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.button_fade_in);
        _epgFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.button_fade_out);

        // Needs the close button and title text looked up above, or it would dereference null.
        hideMainVideoPlayerControls();
    }

    @Override
    public void onBackPressed() {
        _analyticsManager.trackCancelUserFlowPlayLiveTv();
        super.onBackPressed();
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Recorded for the ten-minute background check in onResume.
        _pausedTimeStamp = System.currentTimeMillis();

        // Stops a pending fade-out so it cannot fire while the activity is paused.
        removeEpgFadeOutHandlers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (_wasPaused) {
            _resumedTimeStamp = System.currentTimeMillis();

            // Close the player if it was paused for more than ten minutes.
            if (_resumedTimeStamp - _pausedTimeStamp > 600000L) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setResult(RESULT_CODE_PLAYER_IN_BACKGROUND);
                        finish();
                    }
                }, 500);
            }
        }
    }

    /**
     * Hides the base player's footer, play/pause button, favourites, close button and title, so
     * only the EPG overlay is shown. The close button still gets a click listener even though it
     * is hidden.
     */
    protected void hideMainVideoPlayerControls() {
        _closeButton.setOnClickListener(this);
        final LinearLayout controlPanelFooterContainer = (LinearLayout) mControlPanelLinearLayout.findViewById(R.id.video_footer_container);
        controlPanelFooterContainer.setVisibility(View.GONE);
        final ImageButton controlPanelPlayPauseButton = (ImageButton) mControlPanelLinearLayout.findViewById(R.id.video_play_pause_button);
        controlPanelPlayPauseButton.setVisibility(View.GONE);
        mVideoFavourites.setVisibility(View.GONE);
        _closeButton.setVisibility(View.GONE);
        _videoTitleText.setVisibility(View.GONE);

        if(mControlPanelLinearLayoutContainer != null)
            mControlPanelLinearLayoutContainer.setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected void toggleVideoControls(boolean show) {
        Log.d(TAG, "toggleVideoControls");
        if (_epgContent != null && _epgContent.getVisibility() == View.VISIBLE) {
            hideEpgModule();
        } else {
            if (_currentChannel != null && !_currentChannel.getEpg().isEmpty()) {
                if (ConnectionManager.isOnline()) {
                    getEpgContent(false);
                }
            }
        }
    }

    @Override
    protected void playPlayer() {
        startPlaybackOrGetData();
    }

    @Override
    protected void pausePlayer() {
        // Pauses the current player directly; unlike playPlayer, it does not go through the token
        // chain.
        mPlayerHolder.getCurrentPlayer().pause();
    }

    @Override
    public void showProgressIndicator() {
        //NOOP
    }

    /**
     * Whether the payment session token request succeeds or fails, a guest status check follows.
     * Only a status of "OK", in any case, goes on to the streaming token; any other status or
     * error shows the error dialog.
     */
    protected void updateCsgTokenAndStartPlayback() {
        if (ConnectionManager.isOnline()) {
            CsgManager.getInstance(this).getPaymentSessionToken(new CsgManager.PaymentSessionTokenListener() {
                @Override
                public void onSuccess(PaymentSessionTokenModel tokenModel) {
                    horizonApp.getHttpClient().getGuestStatus(new Response.Listener<GuestStatusResponseModel>() {
                        @Override
                        public void onResponse(GuestStatusResponseModel guestStatusResponseModel) {
                            if (guestStatusResponseModel.getGuestStatus().equalsIgnoreCase("OK")) {
                                getTokenAndStartPlayback();
                            } else {
                                showErrorDialog();
                            }
                        }
                    }, new Response.Listener<HorizonHttpError>() {
                        @Override
                        public void onResponse(HorizonHttpError horizonHttpError) {
                            showErrorDialog();
                        }
                    });
                }

                @Override
                public void onError(HorizonHttpError error) {
                    horizonApp.getHttpClient().getGuestStatus(new Response.Listener<GuestStatusResponseModel>() {
                        @Override
                        public void onResponse(GuestStatusResponseModel guestStatusResponseModel) {
                            if (guestStatusResponseModel.getGuestStatus().equalsIgnoreCase("OK")) {
                                getTokenAndStartPlayback();
                            } else {
                                showErrorDialog();
                            }
                        }
                    }, new Response.Listener<HorizonHttpError>() {
                        @Override
                        public void onResponse(HorizonHttpError horizonHttpError) {
                            showErrorDialog();
                        }
                    });
                }
            });
        } else {
            // When offline, the session and guest checks are skipped and the streaming token is
            // requested directly.
            getTokenAndStartPlayback();
        }
    }

    /**
     * Replaces any open dialog with an unexpected-error dialog whose OK button finishes the
     * activity. It does nothing once the activity is destroyed.
     */
    public void showErrorDialog() {
        if (isDestroyed())
            return;

        if (_dialog != null)
            _dialog.cancel();

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
                android.R.style.Theme_DeviceDefault));

        builder.setTitle(MessageHelper.getLocalizedTitleString("unexpected_error"))
                .setMessage(MessageHelper.getLocalizedString("unexpected_error"))
                .setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                finish();
                            }
                        }
                );
        _dialog = builder.create();
        _dialog.show();
    }

    /**
     * Requests a streaming token for the current channel id and turns it into a parameter map with
     * getParamMap. Those parameters are added to the channel's live stream URL with buildURI, and
     * playback starts on that URL. A null response starts nothing.
     */
    protected void getTokenAndStartPlayback() {
        final HorizonHttpClient httpClient = horizonApp.getHttpClient();
        httpClient.getStreamingToken(_currentChannel.getChannelId(),
                new Response.Listener<StreamingTokenResponseModel>() {
                    @Override
                    public void onResponse(StreamingTokenResponseModel response) {
                        if (response != null) {

                            String streamToken = response.getToken();

                            Map<String, String> params = httpClient.getParamMap(streamToken, "=", 2);

                            setupAndStartPlayback(httpClient.buildURI(_currentChannel.getLiveStreamUrl(), params).toString());
                        }
                    }
                }, new Response.Listener<HorizonHttpError>() {
                    @Override
                    public void onResponse(HorizonHttpError error) {
                        // A timeout opens the connection modal, and any exception it throws is
                        // only logged. Every other error is reported as an unexpected playback
                        // error.
                        hideProgressIndicator();
                        error.printStackTrace();

                        if (error != null && error.getError() instanceof TimeoutError) {
                            try {
                                showConnectionModal();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            reportError(BasePlayerActivity.PlaybackErrors.UNEXPECTED_ERROR, null);
                        }
                    }
                });
    }

    /**
     * Retrieve EPG content and update EPG module UI
     */
    private void getEpgContent(final boolean doLoadingAnims) {
        // The doLoadingAnims flag is true after a channel starts and false when the user toggles
        // the EPG. It decides whether the fade-out timer starts on display or on playback start.
        String epgId = _currentChannel.getEpg();

        horizonApp.getHttpClient().getEPG(epgId,
                3,
                new Response.Listener<EpgModuleModel>() {
                    @Override
                    public void onResponse(EpgModuleModel result) {
                        if (result != null) {
                            addEpgModuleToView(_currentChannel, result, doLoadingAnims);
                            hideProgressIndicator();
                        }
                    }
                }, new Response.Listener<HorizonHttpError>() {
                    @Override
                    public void onResponse(HorizonHttpError error) {
                        error.printStackTrace();
                        hideProgressIndicator();
                        // If the global handler finds no outage, the module is still built, with a
                        // null model.
                        horizonApp.handleGlobalErrorWithOutageCallback(error, new OutageHelper.IOutageCallback() {
                            @Override
                            public void onNoOutage() {
                                addEpgModuleToView(_currentChannel, null, doLoadingAnims);
                            }
                        });

                    }
                }
        );
    }

    @Override
    protected PlaybackEventListener getPlaybackEventListener() {
        return mPlaybackEventListener;
    }

    /**
     * Throws away the previous module view, keeps the new model and builds the view through the
     * rendering engine. This activity is passed as the IEpgModuleActions receiver, so channel and
     * show-more taps come back to onChannel and onShowMore.
     */
    private void addEpgModuleToView(ChannelModel channel, EpgModuleModel module, boolean doLoadingAnims) {
        _epgContent.removeAllViews();
        this._module = module;
        _epgModuleView = _renderingEngine.createModuleFromModel(channel, _module, _epgContent, _videoTitleText, doLoadingAnims, this);
        _epgContent.addView(_epgModuleView);
        showEpgModule(doLoadingAnims);
    }

    private void showEpgModule(boolean doLoadingAnims) {
        Log.d(TAG, "showEpgModule: ");
        _epgModuleView.setChannelName(_currentChannel.getChannelName());
        if (_epgContent != null) {
            _epgContent.startAnimation(_epgFadeInAnimation);
            showVignette();
        }
        // With loading animations, the fade-out timer is left for onPlaybackStarted to start
        // instead.
        if (!doLoadingAnims)
            startEpgFadeOutHandler();
    }

    private void hideEpgModule() {
        Log.d(TAG, "hideEpgModule: ");
        if (_epgContent != null) {
            _epgContent.startAnimation(_epgFadeOutAnimation);
            hideVignette();
        }
    }

    @Override
    public void onUserInteraction() {
        Log.d(TAG, "onUserInteraction");
        // Restarts the fade-out countdown on each interaction, but only once the timer objects
        // have been created by a first startEpgFadeOutHandler call.
        if (_epgFadeOutHandler != null && _epgFadeOutRunnable != null) {
            startEpgFadeOutHandler();
        }
    }

    private void startEpgFadeOutHandler() {
        // Removing the pending runnable first keeps at most one hide scheduled, so each call
        // pushes the hide a full four seconds later.
        removeEpgFadeOutHandlers();

        // The handler and runnable are created once and then reused, so removeCallbacks always
        // targets the same runnable.
        if (_epgFadeOutHandler == null || _epgFadeOutRunnable == null) {
            _epgFadeOutHandler = new Handler();
            _epgFadeOutRunnable = new Runnable() {
                @Override
                public void run() {
                    hideEpgModule();
                }
            };
        }
        _epgFadeOutHandler.postDelayed(_epgFadeOutRunnable, EPG_FADE_OUT_DELAY);
    }

    private void removeEpgFadeOutHandlers() {
        if (_epgFadeOutHandler != null && _epgFadeOutRunnable != null) {
            _epgFadeOutHandler.removeCallbacks(_epgFadeOutRunnable);
        }
    }

    @Override
    public void onHeadsetUnplugged() {

    }

    /**
     * Must run after mPlayMediaRequest has been built, because it only fills in the URL and starts
     * the player.
     */
    private void setupAndStartPlayback(String url) {
        // Stops the concurrent playback controller of the previous stream before a new one is
        // initialised.
        if (mConcurrentPlaybackController != null) {
            mConcurrentPlaybackController.stop();
        }

        setupCtoForLiveTv();

        mPlayMediaRequest.contentUrl = url;
        // Start time of this channel's playback, taken just before initializePlay.
        mStartTime = System.currentTimeMillis();
        initializePlay(mPlayMediaRequest, null);

        // The EPG is requested with loading animations once playback has been requested; the delay
        // is CHANNEL_SELECT_DELAY.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getEpgContent(true);
            }
        }, CHANNEL_SELECT_DELAY);

        super.showProgressIndicator();
    }

    private void setupCtoForLiveTv() {
        // Wraps the current channel as a live item for the player's content data and for both live
        // TV analytics calls. Its type field carries the channel id.
        LiveItemModel activeContentData = new LiveItemModel();
        activeContentData.setName(_currentChannel.getChannelName());
        activeContentData.setId(_currentChannel.getId());
        activeContentData.setContentPath(_currentChannel.getLiveStreamUrl());
        activeContentData.setBackgroundImage(_currentChannel.getImage());
        activeContentData.setType(_currentChannel.getChannelId());

        _contentData = new ContentData(activeContentData);
        _analyticsManager.trackLiveTvPlayback(activeContentData);
        _analyticsManager.trackLiveTvPlaybackOmniture(activeContentData, true);
    }

    @Override
    protected void setupEndCard() {

    }

}
