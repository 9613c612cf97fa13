/*
 * One application-wide manager, built from the application context on the first sharedInstance
 * call, restores the stored guest into DIDGuest as it is built. Token refreshes are timed by a
 * single-thread scheduler but run on the main thread. Each successful refresh saves the guest,
 * sends result 23 and schedules the next refresh for the new expiry. A failure is retried after a
 * fixed delay, or, for a 4xx refusal that forces logout, ends the session. Scheduling always
 * cancels the pending timer first.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.VolleyError;
import com.evtetec.id.android.constants.DIDResponseCode;
import com.evtetec.id.android.guestcontroller.GuestController;
import com.evtetec.id.android.guestcontroller.GuestControllerError;
import com.evtetec.id.android.guestcontroller.GuestControllerResponse;
import com.evtetec.id.android.improvedguestcontroller.ImprovedGuestControllerError;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.log.DIDInvocationCountTracker;
import com.evtetec.id.android.log.DIDTracker;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the signed-in guest's session: restores the stored guest, refreshes the token when it
 * expires (while the refresh token lasts), and logs the guest out.
 */
public class DIDSessionManager {

    private static final String TAG = DIDSessionManager.class.getSimpleName();
    /**
     * Codes for the requests this class builds; the token refresh and logout codes only label the
     * responses sent to the delegate manager.
     */
    static final int REQUEST_REFRESH_GUEST_DATA = 513;
    static final int REQUEST_TOKEN_REFRESH = 514;
    static final int REQUEST_LOGOUT = 515;
    /** Wait before trying again after a refresh that failed for a passing reason. */
    private static final long RETRY_SECONDS = 60;

    private static DIDSessionManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so timer tasks never overlap; each task only posts refreshToken to the main
     * thread.
     */
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> refreshFuture;

    private DIDSessionManager(Context context) {
        this.context = context;
        DIDInvocationCountTracker.load(context);
        // Runs during construction, so a stored guest is loaded as soon as the shared instance
        // exists.
        restoreGuest();
    }

    public static synchronized DIDSessionManager sharedInstance(Context context) {
        if (instance == null) {
            instance = new DIDSessionManager(context.getApplicationContext());
        }
        return instance;
    }

    private DIDGuestDataStorageStrategy getStorage() {
        return DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(context, DIDSessionConfig.getSSONamespace());
    }

    private void restoreGuest() {
        DIDGuest guest = DIDGuest.getInstance();
        JSONObject stored = getStorage().getGuestData();
        // Stored data is applied only when no guest is signed in in memory, so an in-memory
        // session is not overwritten.
        if (!guest.isLoggedIn() && stored != null) {
            try {
                guest.update(stored);
            } catch (DIDGuest.GuestException e) {
                DIDLogger.logException(TAG, e);
            }
        }
    }

    /**
     * On start: a guest whose access token has expired gets a new token, any other signed-in guest
     * a fresh copy of the guest data.
     */
    public void scheduleInitialRefreshForLoggedInGuest() {
        DIDGuest guest = DIDGuest.getInstance();
        if (!guest.isLoggedIn()) {
            return;
        }
        if (guest.isAccessTokenExpired()) {
            // Posted, not called directly, so this refresh also runs on the main thread like the
            // scheduled ones.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    refreshToken();
                }
            });
        } else {
            new DIDTokenManager(context).handleRequest(new DIDRequest(REQUEST_REFRESH_GUEST_DATA));
        }
    }

    /**
     * Schedules the refresh of the current token for the time it expires.
     */
    public void internalTokenRefresh() {
        DIDGuest guest = DIDGuest.getInstance();
        if (guest.isLoggedIn()) {
            // A token already past expiry gives a negative count, which is clamped to 0 so the
            // refresh runs at once: -30 becomes 0, while 3600 waits an hour.
            scheduleRefresh(Math.max(0, guest.secondsUntilTokenExpiration()));
        } else {
            cancelRefresh();
        }
    }

    /**
     * Stops the scheduled refresh (the application went to the background).
     */
    public void shutdown() {
        cancelRefresh();
    }

    public void logout() {
        cancelRefresh();
        getStorage().clearDataAndLogout();
        try {
            DIDGuest.getInstance().update(null);
        } catch (DIDGuest.GuestException e) {
            DIDLogger.logException(TAG, e);
        }
        // Sent after both clears, even when the guest update above threw, because that exception
        // is caught.
        DIDSessionDelegateManager.getInstance().sendResponse(context, new DIDResponse(DIDResponseCode.RESULT_LOG_OUT_HANDLED, new DIDRequest(REQUEST_LOGOUT)));
    }

    private synchronized void cancelRefresh() {
        if (refreshFuture != null) {
            // false lets a refresh that is already running finish; it only stops one that has not
            // started yet.
            refreshFuture.cancel(false);
            refreshFuture = null;
        }
    }

    private synchronized void scheduleRefresh(long seconds) {
        cancelRefresh();
        DIDLogger.d(TAG, "Token refresh in " + seconds + " sec");
        refreshFuture = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshToken();
                    }
                });
            }
        }, seconds, TimeUnit.SECONDS);
    }

    /**
     * Exchanges the refresh token for a new token. An expired refresh token, or a refusal by the
     * service, ends the session.
     */
    void refreshToken() {
        final DIDGuest guest = DIDGuest.getInstance();
        if (!guest.isLoggedIn()) {
            return;
        }
        // Without a valid refresh token no exchange is possible, so the session is ended and the
        // logout result is sent.
        if (guest.isRefreshTokenExpired()) {
            DIDLogger.w(TAG, "The refresh token has expired");
            logout();
            return;
        }
        final DIDTracker tracker = DIDTracker.getInstance(context);
        // The correlation id ties the timed "api:refreshtoken" event to its errors and to its
        // final success or failure entry.
        final String correlationId = tracker.correlationIdForNewTimedEvent("api:refreshtoken", true);
        GuestController.refreshToken(context, tracker.getTrackerContext(correlationId).getCurrentSessionIdsAndReporting(),
                guest.getTokenInternal().getRefreshToken(), new GuestController.GuestControllerListener() {
                    @Override
                    public void onResponse(GuestControllerResponse response) {
                        // A reply without data, or with an error, goes through the same failure
                        // handling as an HTTP error that carries a response.
                        if (!response.hasData() || response.hasError()) {
                            failed(response);
                            return;
                        }
                        try {
                            JSONObject update = new JSONObject();
                            // Wrapped under "token" so guest.update receives only the token part;
                            // the full guest JSON is then saved to storage.
                            update.put("token", response.getData());
                            guest.update(update);
                            getStorage().setGuestData(guest.getGuestJSON().toString());
                        } catch (JSONException | DIDGuest.GuestException e) {
                            DIDLogger.logException(TAG, e);
                            tracker.logTimedEvent(correlationId, false);
                            // A local parse or update failure counts as passing and is retried in
                            // 60 seconds.
                            scheduleRefresh(RETRY_SECONDS);
                            return;
                        }
                        tracker.logTimedEvent(correlationId, true);
                        // 23 is the code that ResultDelivery maps to onRefresh.
                        DIDSessionDelegateManager.getInstance().sendResponse(context, new DIDResponse(23, new DIDRequest(REQUEST_TOKEN_REFRESH)));
                        internalTokenRefresh();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a GuestControllerError carries a service response; any other Volley
                        // error, such as a timeout, has none and is handled as a network failure.
                        GuestControllerResponse response = error instanceof GuestControllerError
                                ? ((GuestControllerError) error).getResponse() : null;
                        if (response != null) {
                            failed(response);
                        } else {
                            DIDLogger.w(TAG, "Token refresh failed: " + error);
                            tracker.trackError(correlationId, "NETWORK_ERROR", "UNKNOWN_ERROR", String.valueOf(error.getMessage()));
                            tracker.logTimedEvent(correlationId, false);
                            scheduleRefresh(RETRY_SECONDS);
                        }
                    }

                    /**
                     * A refusal (4xx) is unrecoverable and logs the guest out; anything else is
                     * tried again later.
                     */
                    private void failed(GuestControllerResponse response) {
                        tracker.trackError(correlationId, response.getErrorCodes(),
                                response.getError() != null ? response.getError().getKeyCategory() : null, null);
                        tracker.logTimedEvent(correlationId, false);
                        int status = response.getStatusCode();
                        // A 401 or 403 counts as a refusal, while a 500, or a status of 0, falls
                        // to the retry branch.
                        if (status >= 400 && status < 500) {
                            DIDSessionManagerFailure failure =
                                    new DIDSessionManagerUnrecoverableFailure(new ImprovedGuestControllerError(response));
                            DIDLogger.w(TAG, "Token refresh refused: " + failure.getDiagnostics());
                            // A 4xx that is not a forced logout neither logs the guest out nor
                            // reschedules, so no automatic refresh happens until
                            // internalTokenRefresh is called again.
                            if (failure.isForcedLogout()) {
                                logout();
                            }
                        } else {
                            scheduleRefresh(RETRY_SECONDS);
                        }
                    }
                });
    }
}
