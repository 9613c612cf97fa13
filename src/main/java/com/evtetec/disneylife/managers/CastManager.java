/*
 * Keeps one shared object that tracks the current Cast session, passes session and cast-state
 * events to whichever ICast listener the resumed screen registered, and loads content on the
 * remote player. An activity calls onCreateCastSessionManager, then onResumeSession and
 * onPauseSession around its visible phase, and onDestroySessionManager at the end. Each of these
 * lifecycle methods returns early when horizonApp reports that Play services are not updated. When
 * a session starts or resumes, prepareCast uses the core id from setCsgCoreId. For the live id it
 * hands null straight to the listener; for any other id it fetches the item, gets a payment
 * session token, then hands over the item. initCastData builds metadata and a JSON payload and
 * loads it, and the first status update that follows switches the listener over to the cast
 * player.
 */
package com.evtetec.disneylife.managers;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.android.volley.Response;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.interfaces.ICast;
import com.evtetec.disneylife.managers.analytics.AnalyticsManager;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.activities.BasePlayerActivity;
import com.evtetec.horizonhttp.datamodel.CsgItemModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.CastStateListener;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.contentdirect.webservice.CDClientBaseRequest;

/**
 * *****
 * Class to connect to the Chromecast device
 * *****
 */
public class CastManager {

    private static final String TAG = CastManager.class.getSimpleName();

    /**
     * Sentinel core id for live TV: prepareCast compares _csgCoreId with it and, on a match, skips
     * the item fetch and calls onLoadCastData(null).
     */
    public static final String LIVE_TV_CORE_ID = "-1";

    public static final int LIVE_TV_START_POSITION = 0;

    // Singleton instance
    private static volatile CastManager _castManager;
    /**
     * Static and replaced on every getCastManager call, so it holds the most recent context passed
     * in; the Cast context, session lookups and token requests all use it.
     */
    private static Context _context;

    /**
     * Both fields are read once, when the single instance is constructed, so the app instance and
     * its analytics manager must exist before the first getCastManager call.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private AnalyticsManager _analyticsManager = horizonApp.getAnalyticsManager();

    /**
     * Built once by setupCastListener. A non-null value also marks that setup has already run, and
     * onDestroySessionManager clears it so the next create builds fresh listeners.
     */
    private SessionManagerListener<CastSession> _castSessionManagerListener;
    private CastStateListener _castStateListener;

    // chromecast object used to interact with chromecast device
    private CastSession _castSession;

    // chromecast listener for interaction with player activity
    private ICast _castListener;

    // data for CSG content to be casted
    private CsgItemModel _csgItem;
    /**
     * Core id of the content to cast, set by setCsgCoreId and cleared in onPauseSession;
     * prepareCast does nothing while it is null.
     */
    private String _csgCoreId;

    /**
     * Get static singleton instance
     */
    public static CastManager getCastManager(@NonNull Context context) {

        // Null is rejected at runtime as well as by the annotation; otherwise each call replaces
        // the shared context, even when the instance already exists.
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        } else {
            _context = context;
        }

        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if (_castManager == null) {
            synchronized (CastManager.class) {
                if (_castManager == null) {
                    _castManager = new CastManager();
                }
            }
        }

        return _castManager;
    }


    /**
     * *****
     * Getter for Cast context from device
     */
    public CastContext getCastContext() {
        if (_context == null) {
            throw new NullPointerException("Must initialize CastManager with valid " +
                    "context object");
        }

        return CastContext.getSharedInstance(_context);
    }


    /**
     * *****
     * Helper method to access remote media client for chromecast app
     */
    public RemoteMediaClient getRemoteMediaClient() {
        Log.d(TAG, "getRemoteMediaClient");

        if (_context == null) {
            throw new NullPointerException("Must initialize CastManager with valid context object");
        }

        // Returns null when no session is active, so callers such as initCastData must check the
        // result before using it.
        return (getCastSession() != null) ? getCastSession().getRemoteMediaClient() : null;
    }


    /**
     * Re-reads the current session from the session manager on every call, so a value stored by
     * setCastSession is only kept if the session manager is null.
     */
    public CastSession getCastSession() {
        if (getCastContext().getSessionManager() != null) {
            _castSession = getCastContext().getSessionManager().getCurrentCastSession();
        }

        return _castSession;
    }

    public void setCastSession(CastSession session) {
        Log.d(TAG, " setCastSession session");

        _castSession = session;
    }

    public void setCsgCoreId(String csgCoreId) {
        _csgCoreId = csgCoreId;
    }

    /**
     * *****
     * Call when activity is created i.e. onCreate()
     */
    public void onCreateCastSessionManager() {
        if (!horizonApp.getIsUpdatedPlayServices()) {
            return;
        }

        // Seeds the cached session from any session already active before the listeners are
        // registered.
        setCastSession(getCastContext().getSessionManager().getCurrentCastSession());

        setupCastListener();
    }


    /**
     * *****
     * Call when activity is resumed i.e. onResume()
     */
    public void onResumeSession(ICast castListener) {
        if (!horizonApp.getIsUpdatedPlayServices()) {
            return;
        }

        // The listener is stored first so that cast-state and session callbacks after this call
        // reach the resumed screen.
        _castListener = castListener;

        if (_context == null) {
            throw new NullPointerException("Must initialize CastManager with valid context object");
        }

        // The session listener exists only after onCreateCastSessionManager has run; without it,
        // only the cast-state listener is added.
        if (_castSessionManagerListener != null) {
            Log.d(TAG, "addSessionManagerListener");

            getCastContext().getSessionManager()
                    .addSessionManagerListener(_castSessionManagerListener, CastSession.class);
        }

        getCastContext().addCastStateListener(_castStateListener);
    }


    /**
     * *****
     * Call when activity is paused i.e. onPause()
     */
    public void onPauseSession() {
        if (!horizonApp.getIsUpdatedPlayServices()) {
            return;
        }

        if (_context == null) {
            throw new NullPointerException("Must initialize CastManager with valid context object");
        }

        if (_castSessionManagerListener != null) {
            CastContext.getSharedInstance(_context).getSessionManager()
                    .removeSessionManagerListener(_castSessionManagerListener, CastSession.class);
        }

        // With the core id and listener cleared, callbacks that arrive while paused skip both
        // prepareCast's work and onStateUpdated.
        _csgCoreId = null;
        _castListener = null;

        getCastContext().removeCastStateListener(_castStateListener);
    }


    /**
     * *****
     * Call when activity is destroyed i.e. onDestroy()
     */
    public void onDestroySessionManager() {
        if (!horizonApp.getIsUpdatedPlayServices()) {
            return;
        }

        // Dropping the reference lets the next onCreateCastSessionManager build new listeners;
        // nothing is unregistered here, so onPauseSession must already have removed them.
        _castSessionManagerListener = null;
    }


    /**
     * *****
     * Convenience check to verify if chromecast is connected
     */
    public boolean isCastConnected() {

        // A session that is still connecting also counts as connected.
        if (!horizonApp.getIsUpdatedPlayServices()) {
            return false;
        }

        return (getCastSession() != null && (getCastSession().isConnecting() || getCastSession().isConnected()));
    }


    /**
     * *****
     * iniitalize CSG cast data to send to Chromecast device
     */
    public void initCastData(
            final String thumbnailUrl,
            final int pricingPlanId,
            final String productName,
            final int coreId,
            final boolean preview,
            final boolean autoPlay,
            final int position) {

        Log.d(TAG, "initCastData, remoteMediaClient: productName: " + productName);
        // Without an active session there is no remote client, so nothing is loaded and no
        // listener is added.
        final RemoteMediaClient remoteMediaClient = getRemoteMediaClient();

        if (remoteMediaClient == null) {
            return;
        }

        // One-shot listener: the first status update after the load closes the local stream for
        // _csgItem, reopens playback in the cast player at the same position, then removes itself
        // so later updates do not repeat the switch.
        remoteMediaClient.addListener(new RemoteMediaClient.Listener() {

            @Override
            public void onStatusUpdated() {
                Log.d(TAG, "onStatusUpdated");

                if (_castListener != null) {

                    _castListener.onCloseStream(_csgItem);

                    // reload player into cast player
                    _castListener.onLoadCastPlayer(position);
                }

                // Removed whether or not a screen listener is attached, so a status update that
                // arrives while paused is used up without switching players.
                remoteMediaClient.removeListener(this);
            }

            @Override
            public void onMetadataUpdated() {
                Log.d(TAG, "onMetadataUpdated");
            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onAdBreakStatusUpdated() {

            }

            @Override
            public void onQueueStatusUpdated() {

            }
        });

        // A failure while building the payload or loading is logged and swallowed; the status
        // listener added above stays registered until a status update arrives.
        try {
            JSONObject customData = getCustomDataForMediaInfo(thumbnailUrl, pricingPlanId, coreId, productName, preview);
            MediaMetadata metadata = getMetadata(productName, coreId, thumbnailUrl);
            // The product name also serves as the content id given to MediaInfo.Builder.
            MediaInfo mediaInfo = getMediaInfo(productName, metadata, customData);

            // position is the start offset in milliseconds that the Cast load call expects; for
            // example 90000 starts playback 90 seconds in.
            remoteMediaClient.load(mediaInfo, autoPlay, position);
        } catch (Exception e) {
            Log.e(TAG, "RemoteMediaException: e: " + e);
        }
    }


    private MediaInfo getMediaInfo(
            String contentId,
            MediaMetadata metadata,
            JSONObject jsonData) {

        // The same mp4 content type and buffered stream type are used for every item, including
        // live content.
        return new MediaInfo.Builder(contentId)
                .setContentType("video/mp4")
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setMetadata(metadata)
                .setCustomData(jsonData)
                .build();
    }


    /**
     * *****
     * Create metadata json data bundle to pass to chromecast
     */
    private JSONObject getCustomDataForMediaInfo(String thumbnailUrl, int pricingPlanId, int coreId, String productName, boolean preview) {

        // Resulting shape: {video:{...}, settings:{...}, sessionId (optional), quality,
        // deliveryCapabilityId, defaultLanguage}.
        JSONObject json = new JSONObject();
        JSONObject settingsJson = new JSONObject();
        JSONObject videoJson = new JSONObject();

        horizonApp.getConfig();

        try {
            // Each key is new on a fresh object, so accumulate acts like put. A failure here
            // leaves video partly filled, but the settings block below still runs.
            videoJson.accumulate("thumbnailUrl", thumbnailUrl);
            videoJson.accumulate("title", productName);
            videoJson.accumulate("preview", preview);
            videoJson.accumulate("productId", coreId);
            // The pricing plan is left out when it is zero or negative; for example, 0 produces no
            // pricingPlanId key.
            if (pricingPlanId > 0) {
                videoJson.accumulate("pricingPlanId", pricingPlanId);
            }
        } catch (JSONException e) {
            Log.e(TAG, "JsonException: " + e);
        }

        // An exception anywhere in this block stops it at that point, and the keys put so far
        // remain; a failure before video and settings are attached returns an empty object.
        try {
            String baseUrl = BackendSelectorConstants.getServicesDomain();

            settingsJson.accumulate("apiUrl", baseUrl);
            // The license endpoint is built from the same services domain as apiUrl, with a fixed
            // path appended.
            settingsJson.accumulate("licenseUrl", baseUrl + "/current/PlayReadyRightsManager.asmx");
            settingsJson.accumulate("systemId", horizonApp.getSystemId());
            settingsJson.accumulate("channelId", horizonApp.getChannelDistributionId());
            settingsJson.accumulate("domain", "");
            settingsJson.accumulate("language", "en-US");

            settingsJson.accumulate("chromecastAppId", horizonApp.getChromecastAppId());

            json.put("video", videoJson);
            json.put("settings", settingsJson);

            // sessionId is added only when the request client has one.
            String sessionId = CDClientBaseRequest.getInstance(_context).getSessionId();

            if (sessionId != null) {
                json.put("sessionId", sessionId);
            }

            int deliveryCapabilityId = HorizonApp.getDeviceCap().DeliveryCapability;

            // Quality and default language are fixed values here and are not read from any
            // setting.
            String deliveryQuality = "HD";
            String defaultLanguage = "en-US";

            json.put("quality", deliveryQuality);
            json.put("deliveryCapabilityId", deliveryCapabilityId);
            json.put("defaultLanguage", defaultLanguage);


        } catch (Exception e) {

            Log.d(TAG, "Exception getting data: " + e);
        }

        return json;
    }


    /**
     * *****
     * Create metadata bundle to pass into chromecast device
     */
    private MediaMetadata getMetadata(String productName, Integer coreId, String thumbnailUrl) {
        MediaMetadata metadata = new MediaMetadata();

        // set meta data
        metadata.putString(MediaMetadata.KEY_TITLE, productName);
        metadata.putString(MediaMetadata.KEY_SUBTITLE, "");
        // The core id is stored as text under the studio key; for example, 1234 becomes "1234".
        metadata.putString(MediaMetadata.KEY_STUDIO, String.valueOf(coreId));

        // A thumbnail image is attached only when a URL is given.
        if (thumbnailUrl != null) {
            WebImage image = new WebImage( Uri.parse(thumbnailUrl));
            metadata.addImage(image);
            // the same image is added a second time
            metadata.addImage(image);
        }

        return metadata;
    }


    /**
     * *****
     * Updates Chromecast listeners to respond to events while in background
     */
    private void setupCastListener() {

        Log.d(TAG, " setupCastListener ");

        // While listeners exist, repeated creates reuse them instead of registering a second set.
        if (_castSessionManagerListener != null) {
            Log.d(TAG, " _castSessionManagerListener is not null, need to re-instantiate");

            return;
        }

        // Session start and resume both lead to onApplicationConnected, while start failure, end
        // and resume failure lead to onApplicationDisconnected; the other callbacks only log to
        // analytics.
        _castSessionManagerListener = new SessionManagerListener<CastSession>() {

            @Override
            public void onSessionStarting(CastSession castSession) {
                _analyticsManager.logData(TAG + " onSessionStarting isConnected " + castSession.isConnected() + " isConnecting: " + castSession.isConnecting());
            }

            @Override
            public void onSessionStarted(CastSession session, String sessionId) {
                _analyticsManager.logData(TAG + " onSessionStarted");

                onApplicationConnected(session);
            }

            @Override
            public void onSessionStartFailed(CastSession castSession, int error) {
                _analyticsManager.logData(TAG + " onSessionStartFailed");

                onApplicationDisconnected();
            }

            @Override
            public void onSessionEnding(CastSession castSession) {
                _analyticsManager.logData(TAG + " onSessionEnding");
            }

            @Override
            public void onSessionEnded(CastSession session, int error) {
                _analyticsManager.logData(TAG + " onSessionEnded");

                onApplicationDisconnected();
            }

            @Override
            public void onSessionResuming(CastSession castSession, String sessionId) {

                _analyticsManager.logData(TAG + " onSessionResuming");
            }

            @Override
            public void onSessionResumed(CastSession session, boolean wasSuspended) {
                _analyticsManager.logData(TAG + " onSessionResumed");

                onApplicationConnected(session);
            }

            @Override
            public void onSessionResumeFailed(CastSession castSession, int error) {
                _analyticsManager.logData(TAG + " onSessionResumeFailed");

                onApplicationDisconnected();
            }

            @Override
            public void onSessionSuspended(CastSession castSession, int reason) {
                _analyticsManager.logData(TAG + "onSessionSuspended");
            }


            // Caches the session, loads content for the current core id, then reports a connect
            // event, in that order.
            private void onApplicationConnected(CastSession castSession) {
                _analyticsManager.logData(TAG + " onApplicationConnected");

                setCastSession(castSession);

                prepareCast();

                trackCastEvent(true);
            }

            private void onApplicationDisconnected() {
                _analyticsManager.logData(TAG + " onApplicationDisconnected");

                trackCastEvent(false);
            }
        };

        // Forwards each cast state change to the current screen listener; with no listener, as
        // after onPauseSession, the change is dropped.
        _castStateListener = new CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                Log.d(TAG, "_castListener " + String.valueOf(_castListener));

                // Observe update to chromecast state
                if (_castListener != null) {
                    Log.d(TAG, "Cast State: " + state);

                    _castListener.onStateUpdated(state);
                }
            }
        };
    }

    /**
     * *****
     * Populate CSG data to send to chromecast player
     */
    public void prepareCast() {
        Log.d(TAG, "prepareCast _csgCoreId: " + _csgCoreId);

        // Needs both a screen listener and a core id. After onPauseSession both are null, so a
        // session that resumes in the background loads nothing.
        if (_castListener != null && _csgCoreId != null) {
            if (_csgCoreId.equals(LIVE_TV_CORE_ID)) {
                Log.d(TAG, "prepareCast _castListener: " + _castListener);

                _castListener.onLoadCastData(null);
            } else {
                getCsgItemModel(_csgCoreId);
            }
        }
    }


    /**
     * *****
     * Retrieve CSG content asset data
     */
    private void getCsgItemModel(String assetId) {
        Log.d(TAG, "getCsgItemModel: " + assetId);

        // Asynchronous: the item arrives in onResponse, which stores it in _csgItem before
        // deciding whether to continue.
        horizonApp.getHttpClient().getCsgItem(assetId, new Response.Listener<CsgItemModel>() {

                    @Override
                    public void onResponse(CsgItemModel response) {

                        // Stored even when null or unavailable, so a later onStatusUpdated passes
                        // this value to onCloseStream.
                        _csgItem = response;

                        if (_csgItem != null) {
                            Log.i(TAG, "Is csgItemModel available: " + _csgItem.getIsAvailable());
                        }

                        // check if current content is watchable
                        if (_csgItem == null || !_csgItem.getIsAvailable()) {
                            return;
                        }

                        // success - proceed to get CSG session token and send over chromecast app
                        refreshSessionAndStartCast();
                    }
                },

                new Response.Listener<HorizonHttpError>() {

                    @Override
                    public void onResponse(HorizonHttpError error) {
                        Log.d(TAG, "getCsgSession error");

                        // An error with no underlying cause is dropped without logging; in both
                        // failure paths the screen listener gets no callback.
                        if (error == null || error.getError() == null) {

                            return;
                        }

                        Log.e(TAG, "getCsgSession error", error.getError());
                    }
                });
    }


    /**
     * *****
     * Get CSG token session data when starting cast to chromecast device
     */
    private void refreshSessionAndStartCast() { // get payment session token

        // The token in the response is not read; success only triggers onLoadCastData with the
        // item fetched earlier, and only if a listener is still attached.
        CsgManager.getInstance(_context).getPaymentSessionToken(new CsgManager.PaymentSessionTokenListener() {

            @Override
            public void onSuccess(PaymentSessionTokenModel response) {

                if (_castListener != null) {

                    _castListener.onLoadCastData(_csgItem);
                }
            }

            @Override
            public void onError(HorizonHttpError e) {
                Log.d(TAG, "getCsgSession " + "error");

                String error = "getCsgSession " + "error";

                // Both branches post to the error log under the same key; when there is a cause,
                // its text is appended to "getCsgSession error".
                if (e == null || e.getError() == null) {

                    // log error to backend
                    horizonApp.getHttpClient().postErrorLog("goo_csg_video_player_start_cast", error);

                    return;
                }

                Log.e(TAG, "getCsgSession error", e.getError());

                error += e.getError().toString();

                Log.i(TAG, "refreshSessionAndStartCast FAILURE " + error);

                // log error to backend
                horizonApp.getHttpClient().postErrorLog("goo_csg_video_player_start_cast", error);
            }
        });
    }

    private void trackCastEvent(boolean isConnect) {
        String coreId = null;
        String title = null;

        // Core id and title come from the foreground activity only when it is a player screen;
        // otherwise the title stays null.
        if (HorizonApp.getCurrentActivity() instanceof BasePlayerActivity) {
            coreId = ((BasePlayerActivity)HorizonApp.getCurrentActivity()).getCoreId();
            title = ((BasePlayerActivity)HorizonApp.getCurrentActivity()).getName();
        }

        // A null or empty core id is reported as "none", for example when casting starts from a
        // screen that is not a player.
        if (StringUtils.isEmpty(coreId)) {
            coreId = "none";
        }

        // A connect also records the chromecasting end-user-flow event; a disconnect records only
        // the disconnect.
        if (isConnect) {

            Log.d(TAG, " tracking cast event connected...");
            _analyticsManager.trackChromecastConnect(coreId, title);

            _analyticsManager.trackEndUserFlowChromecasting();

        } else {

            Log.d(TAG, " tracking cast event disconnected...");

            _analyticsManager.trackChromecastDisconnect(coreId, title);
        }
    }
}
