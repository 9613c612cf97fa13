/*
 * Video player activity that adds Cast support on top of its base player. When Cast is available
 * at creation and the layout has the route button, it reveals the button and creates a CastManager
 * seeded with the item id and start position. It wires the button to the Cast framework only when
 * play services are up to date. The manager then gets resume, pause and destroy before the base
 * class does, the new id on each onPlay, and the cast data in onLoadCastData. onLoadCastPlayer
 * hands playback to the expanded cast screen and closes this one, and onCloseStream reports the
 * stream's stop through a progress updater.
 */
package com.evtetec.disneylife.views.activities;

import android.os.Bundle;
import android.support.v7.app.MediaRouteButton;
import android.view.View;

import com.cd.sdk.lib.playback.StreamingMediaProgressUpdater;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.NavigationHelper;
import com.evtetec.disneylife.managers.CastManager;
import com.evtetec.disneylife.utils.GoogleCastAvailability;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.CsgItemModel;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.google.android.gms.cast.framework.CastButtonFactory;

import sdk.contentdirect.webservice.json.JsonClientDelegate;
import sdk.contentdirect.webservice.message.UpdateContentProgress;
import sdk.contentdirect.webservice.util.WebServiceException;

public class HorizonVideoPlayerActivity extends HorizonVideoPlayerActivityBase {

    private static final String TAG = HorizonVideoPlayerActivity.class.getSimpleName();

    protected CastManager _castManager;
    /**
     * The start offset passed to the cast manager in onLoadCastData. It stays 0 until
     * setCastManagerData runs.
     */
    private int _startPosition;

    @Override
    public String getActivityName() {
        return TAG;
    }

    /** Creates the Activity. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _context = this.getContext();

        // The manager is created only if Cast is available and the layout contains the button.
        // Otherwise _castManager stays null, which the lifecycle overrides check for.
        if (checkGoogleCastAvailability()) {
            MediaRouteButton mediaRouteButton = (MediaRouteButton) findViewById(R.id.video_google_cast_button);
            if (mediaRouteButton != null) {
                mediaRouteButton.setVisibility(View.VISIBLE);
                // With outdated play services the Cast framework wiring is skipped, but the button
                // is still shown and the manager is still created.
                if (horizonApp.getIsUpdatedPlayServices()) {
                    CastButtonFactory.setUpMediaRouteButton(getApplicationContext(),
                                                            mediaRouteButton);
                }
                _castManager = CastManager.getCastManager(_context);
                setCastManagerData();

                // The click listener only records analytics.
                mediaRouteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _analyticsManager.logData("Clicked on cast button from video player");
                        _analyticsManager.trackBeginUserFlowChromecasting();
                    }
                });
            }
        }
    }

    /**
     * Requires _castManager and _contentData with its model to be set, because none of them is
     * null-checked here.
     */
    protected void setCastManagerData() {
        if (checkGoogleCastAvailability()) {
            _castManager.setCsgCoreId(_contentData.getId());
            _castManager.onCreateCastSessionManager();
            String currentProgressInMillis =
                    String.valueOf((int) _contentData.baseItemModel.getCurrentPosition() * 1000);
            _startPosition = Integer.parseInt(currentProgressInMillis);
        }
    }

    @Override
    public void onLoadCastData(CsgItemModel csgItemModel) {
        Log.d(TAG, "onLoadCastData " + csgItemModel.getProductId());

        // The viewing plan id is held as a string and must parse as an int here.
        if (checkGoogleCastAvailability() && _castManager != null) {

            _castManager.initCastData(_contentData.getThumbnail(),
                                      Integer.parseInt(horizonApp.getCsgViewingPlanId()),
                                      mPlayMediaRequest.productName,
                                      csgItemModel.getProductId(),
                                      false,
                                      true,
                                      _startPosition);
        }
    }

    @Override
    protected void onResume() {
        // Cast session calls come before super in resume, pause and destroy.
        if (checkGoogleCastAvailability() && _castManager != null) {
            _castManager.onResumeSession(this);
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (checkGoogleCastAvailability() && _castManager != null) {
            _castManager.onPauseSession();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (checkGoogleCastAvailability() && _castManager != null) {
            _castManager.onDestroySessionManager();
        }
        super.onDestroy();
    }

    @Override
    public void onPlay(BaseItemModel currentModel) {
        if (checkGoogleCastAvailability() && _castManager != null) {
            // Updating the id before super.onPlay keeps the cast manager pointed at the item that
            // is starting.
            _castManager.setCsgCoreId(currentModel.getId());
        }
        super.onPlay(currentModel);
    }

    @Override
    public void onStateUpdated(int status) {
        // no-op in this player
    }

    @Override
    public void onLoadCastPlayer(int currentPosition) {
        if (checkGoogleCastAvailability()) {
            // hasCast is set before this activity hands over to the expanded cast screen at
            // currentPosition and finishes. Nothing happens when Cast is unavailable.
            hasCast = true;
            Log.d(TAG, "onLoadCastPlayer");
            NavigationHelper.navigateToExpandedCastActivity(getContext(), currentPosition);
            finish();
        }
    }

    @Override
    public void onCloseStream(CsgItemModel csgItemModel) {
        // A null item is ignored, and no stop is reported.
        if (csgItemModel == null) {
            return;
        }

        closeStream(csgItemModel);
    }

    private void closeStream(CsgItemModel csgItemModel) {
        Log.d(TAG, "closeStream");

        // The delegate only adds error logging to the default handling.
        JsonClientDelegate<UpdateContentProgress.Response> delegate =
                new JsonClientDelegate<UpdateContentProgress.Response>(getContext()) {
                    @Override
                    public void OnRequestError(WebServiceException cdException) {
                        Log.e(TAG, "initializeProgressUpdaterForStream", cdException);
                        super.OnRequestError(cdException);
                    }

                    @Override
                    public void OnRequestSuccessful(UpdateContentProgress.Response response) {
                        super.OnRequestSuccessful(response);
                    }
                };

        // A new updater replaces mMediaProgressUpdater and targets the stream named for closing in
        // the play request. Null fills the slot between the viewing plan id and that stream.
        mMediaProgressUpdater =
                new StreamingMediaProgressUpdater(getContext(),
                                                  delegate,
                                                  csgItemModel.getProductId(),
                                                  mPlayMediaRequest.productExternalReference,
                                                  mPlayMediaRequest.productExternalReferenceType,
                                                  Integer.parseInt(horizonApp.getCsgViewingPlanId()),
                                                  null,
                                                  mPlayMediaRequest.viewContentStreamToClose);
        try {
            // The stream is marked closed only if reporting the stop did not throw. On failure
            // mIsStreamOpen keeps its value.
            mMediaProgressUpdater.contentStopped(mPlayingTimeSeconds);
            mIsStreamOpen = false;
        } catch (Exception e) {
            Log.e(TAG, "contentStopped error", e);
        }
    }

    private boolean checkGoogleCastAvailability() {
        // Availability is checked again on every call, so each callback sees the current state,
        // not the state at creation.
        return GoogleCastAvailability.isAvailable(getApplicationContext());
    }
}
