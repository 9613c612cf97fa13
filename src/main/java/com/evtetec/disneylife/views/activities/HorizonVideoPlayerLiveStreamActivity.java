/*
 * Plays a live TV channel and adds Google Cast support on top of the shared live-stream player
 * base. startPlaybackOrGetData uses the channel list cached on the app singleton, or fetches it
 * over HTTP, then takes the chosen channel and calls updateCsgTokenAndStartPlayback. Cast work
 * runs only when GoogleCastAvailability reports cast available, and that check is repeated at
 * every use. The cast manager follows the activity lifecycle, and fade animations show or hide the
 * EPG overlay and its controls.
 */
package com.evtetec.disneylife.views.activities;

import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.volley.Response;
import com.cd.sdk.lib.models.requests.PlayMediaRequest;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.NavigationHelper;
import com.evtetec.disneylife.managers.CastManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.utils.GoogleCastAvailability;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.CsgItemModel;
import com.evtetec.horizonhttp.datamodel.items.ChannelModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.android.gms.cast.framework.CastButtonFactory;

import java.util.ArrayList;

public class HorizonVideoPlayerLiveStreamActivity extends HorizonVideoPlayerLiveStreamActivityBase {
	private static final String TAG = HorizonVideoPlayerLiveStreamActivity.class.getSimpleName();
	/**
	 * Shared app singleton that holds the channel list, the chosen channel, the viewing plan id
	 * and the HTTP client.
	 */
	private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private MediaRouteButton mediaRouteButton;
    /**
     * Assigned only in onCreate, when cast is available and the cast button is found in the
     * layout.
     */
    protected CastManager _castManager;

    @Override
    public String getActivityName() {
        return TAG;
    }

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);

        _context = this.getContext();

        if(checkGoogleCastAvailability())
        {
            mediaRouteButton =  (MediaRouteButton) findViewById(R.id.video_google_cast_button);
            if (mediaRouteButton != null) {
                mediaRouteButton.setVisibility(View.VISIBLE);
                // Without updated Play Services the button is still made visible, but it is not
                // bound to the cast framework.
                if (horizonApp.getIsUpdatedPlayServices()) {
                    CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), mediaRouteButton);
                }

                _castManager = CastManager.getCastManager(_context);
                setCastManagerData();

                mediaRouteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The listener only records analytics events for the click.
                        _analyticsManager.logData("Clicked on cast button from video player");
                        _analyticsManager.trackBeginUserFlowChromecasting();
                    }
                });
            }
        }
	}

    protected void setCastManagerData()
    {
        if(checkGoogleCastAvailability())
        {
            // The core id is set before the session manager is created.
            _castManager.setCsgCoreId("-1");
            _castManager.onCreateCastSessionManager();
        }
    }

    @Override
    public void onLoadCastData(CsgItemModel item) {
        if(checkGoogleCastAvailability()) {
            // Both ids must be plain integer strings, because Integer.parseInt throws
            // NumberFormatException otherwise; for example "1234" becomes 1234.
            int mediaId = Integer.parseInt(_currentChannel.getCsgProductId());
            int viewingPlanId = Integer.parseInt(horizonApp.getCsgViewingPlanId());
            String contentImageUrl = _currentChannel.getImage();
            String contentTitle = _currentChannel.getChannelName();
            boolean isMovie = false;
            boolean isLive = true;

            // Cast data is sent as live, not a movie, with start position 0.
            _castManager.initCastData(contentImageUrl, viewingPlanId, contentTitle, mediaId, isMovie, isLive, 0);
        }

    }
	
	protected void requestLiveTvChannels() {
		horizonApp.getHttpClient().getChannels(
				new Response.Listener<ArrayList<ChannelModel>>() {
					
					@Override
					public void onResponse(ArrayList<ChannelModel> response) {
						// Caching the list lets later startPlaybackOrGetData calls skip this
						// request.
						horizonApp.setChannels(response);
						
						_currentChannel = horizonApp.getChosenChannel();
						// Ensure the current channel isn't null.
						if (_currentChannel == null) {
							// Without a chosen channel, playback cannot be set up, so playback
							// stops here with a generic error.
							reportError(PlaybackErrors.UNEXPECTED_ERROR, null);
							return;
						}

						updateCsgTokenAndStartPlayback();
					}
				}, new Response.Listener<HorizonHttpError>() {
					
					@Override
					public void onResponse(HorizonHttpError error) {
						// Any HTTP failure while loading channels is reported as the same generic
						// playback error.
						reportError(PlaybackErrors.UNEXPECTED_ERROR, null);					
					}
				});
	}

	@Override
    public void startPlaybackOrGetData() {
		// A non-empty cached list goes straight to playback, while a null or empty list triggers
		// the channel request, which then continues the same path asynchronously.
		channels = horizonApp.getChannels();
		
		if (channels != null && !channels.isEmpty()) {
			_currentChannel = horizonApp.getChosenChannel();
			updateCsgTokenAndStartPlayback();
		} else {
			requestLiveTvChannels();
		}
	}

    @Override
    public void setupHorizonRelatedControls(PlayMediaRequest playMediaRequest) {
        super.setupHorizonRelatedControls(playMediaRequest);
        // Runs after the base class has set up its controls, which these animation listeners then
        // toggle.
        setupAnimations();
    }

    /**
     * New animation objects are loaded on every call, replacing any listeners set earlier.
     */
    protected void setupAnimations() {
        _epgFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.button_fade_in);
        _epgFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.button_fade_out);

        _epgFadeInAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                // Controls are shown when the fade-in starts, so they are visible while it fades
                // in.
                _epgContent.setVisibility(View.VISIBLE);
                _closeButton.setVisibility(View.VISIBLE);
                if(checkGoogleCastAvailability()) {
                    mediaRouteButton.setVisibility(View.VISIBLE);
                }
                _videoTitleText.setVisibility(View.VISIBLE);
            }

        });
        _epgFadeOutAnimation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation animation) {
                // The EPG's child views are removed only after the fade-out ends, so they stay
                // visible while it plays.
                _epgContent.removeAllViews();
                _epgContent.setVisibility(View.GONE);
                _closeButton.setVisibility(View.GONE);
                if(checkGoogleCastAvailability()) {
                    mediaRouteButton.setVisibility(View.GONE);
                }
                _videoTitleText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    @Override
    protected void onResume() {
        if(checkGoogleCastAvailability())
        {
            // The cast session resumes before super.onResume; onPause and onDestroy also do their
            // cast work before calling super.
            _castManager.onResumeSession(this);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        if(checkGoogleCastAvailability()) {
            _castManager.onPauseSession();
        }

        super.onPause();

    }

    @Override
    protected void onDestroy() {
        if(checkGoogleCastAvailability()) {
            _castManager.onDestroySessionManager();
        }
        super.onDestroy();
    }

    @Override
    public void onLoadCastPlayer(int startPosition) {
        if(checkGoogleCastAvailability()) {
            // Marks that playback moved to a cast device. The expanded cast screen is then opened
            // at startPosition, and this player finishes.
            hasCast = true;
            Log.d(TAG, "onLoadCastPlayer");
            NavigationHelper.navigateToExpandedCastActivity(getContext(), startPosition);
            finish();
        }
    }

    @Override
    public void onStateUpdated(int state) {

    }

    private boolean checkGoogleCastAvailability(){
        // Queries availability on every call; the result is not stored.
        return GoogleCastAvailability.isAvailable(this.getApplicationContext());
    }

}
