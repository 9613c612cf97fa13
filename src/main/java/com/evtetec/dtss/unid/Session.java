package com.evtetec.dtss.unid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Main controller class for interacting with the UNID Service API.
 * A SWID can be associated with the session. The Android Advertising ID (AAID) and
 * ANDROID_ID are collected on a background thread and submitted to the UNID web service.
 *
 * <p><b>Usage:</b></p>
 *
 * <ol>
 *     <li>{@link #init(Context, String)}
 *      and its overloads</li>.
 * </ol>
 *
 */
public class Session {
    /**
     * A transient Logcat tag name TAG of this class.
     */
    private static final transient String TAG = "Ctlr";
    /**
     * Linear backoff step. With a failed-retry duration of 60000 ms, the client waits 10, 20, 30,
     * 40 and 50 s, making six attempts before giving up.
     */
    private static final long WAIT_TIME_INCREMENT_ms = 10000L;

    private Listener listener;
    private Reason unidReason;
    private final UnauthenticatedId unauthenticatedId;
    private final UnidClient unidClient;

    private Session(Context ctx,
                    String swid,
                    String ttlsUnid,
                    Listener listener,
                    UnauthenticatedId.VConsentState vconsentState) {
        // A null listener leaves the field null, and success and failure callbacks are then
        // skipped.
        if (listener != null) {
            this.listener = listener;
        }
        // Built before the client thread starts so run() always has an object to fill in.
        this.unauthenticatedId = new UnauthenticatedId(ctx, swid, null, ttlsUnid, null, vconsentState); //minimal unid object created internally
        this.unidClient = new UnidClient(new WeakReference<>(ctx));
        // The first submission starts at once on its own thread, and the constructor returns
        // without waiting for it.
        this.unidClient.isThreadRunning.set(true);
        new Thread(unidClient).start();
    }

    /**
     * Sets up a guest user for a session without any listener.
     *
     * @param ctx  Android context which will be used to retrieve the unique
     *             advertising id UNID value
     * @param swid to associate with an account, may be null
     */
    public static Session init(Context ctx, String swid) throws PermissionMissingException {
        return init(ctx,
                swid,
                null,
                null);
    }

    /**
     * Sets up a guest user for a session.  Use this method if you have a SWID at the beginning
     * of a session.
     *
     * @param ctx   Android context which will be used to retrieve the unique
     *              advertising id UNID value
     * @param swid  to associate with an account.
     *              If this call can be done without a swid, you can
     *              still just call w/o this param, and use
     *              {@link #setSwid(String)}.
     * @param ttlsUnid not yet implemented/undocumented
     */
    public static Session init(Context ctx,
                               String swid,
                               String ttlsUnid) throws PermissionMissingException {
        return init(ctx,
                swid,
                ttlsUnid,
                null);
    }

    /**
     * Responsible for creating UNID session and supporting SWID for session.
     *
     * @param ctx      Android context which will be used to retrieve the unique
     *                 advertising id UNID value
     * @param swid     to associate with an account.
     *                 If this call can be done without a swid, you can still just call w/o this param,
     *                 and use {@link #setSwid(String)}.
     * @param ttlsUnid not yet implemented/undocumented
     * @param listener will be called back if you need verification that the web service call
     *                 succeeded or failed.
     */
    public static Session init(Context ctx,
                               String swid,
                               String ttlsUnid,
                               Listener listener) throws PermissionMissingException {
        return init(ctx,
                swid,
                ttlsUnid,
                listener,
                UnauthenticatedId.VConsentState.UNKNOWN);
    }

    /**
     * Responsible for creating UNID session and supporting SWID for session.
     *
     * @param ctx         Android context which will be used to retrieve the unique
     *                    advertising id UNID value
     * @param swid        to associate with an account.
     *                    If this call can be done without a swid, you can still just call w/o this param,
     *                    and use {@link #setSwid(String)}.
     * @param ttlsUnid    not yet implemented/undocumented
     * @param listener    will be called back if you need verification that the web service call
     *                    succeeded or failed.
     * @param vconsentState current VConsent state
     */
    public synchronized static Session init(Context ctx,
                                            String swid,
                                            String ttlsUnid,
                                            Listener listener,
                                            UnauthenticatedId.VConsentState vconsentState) throws PermissionMissingException {
        // Checked before permissions, so a null context fails with NullPointerException rather
        // than a permission error.
        if (ctx == null) {
            throw new NullPointerException("Android context cannot be null");
        }

        // Both permissions are required. Missing either one throws before any Session or client
        // thread is created.
        if (!Util.hasPermission(ctx, "android.permission.ACCESS_NETWORK_STATE")
                || (!Util.hasPermission(ctx, "android.permission.INTERNET"))) {
            String errMsg = "UNID requires Android permissions: ACCESS_NETWORK_STATE and INTERNET";
            Log.e(TAG, errMsg);
            throw new PermissionMissingException(errMsg);
        } else {
            Log.v(TAG, "Valid permissions: ACCESS_NETWORK_STATE and INTERNET");
        }

        //log if Play services are not available on the device
        if (!Util.isGooglePlayAvailable(ctx)) {
            Log.w(TAG, "Google Play Services are not installed on the device, UNID will not send AAID");
        }

        return new Session(ctx, swid, ttlsUnid, listener, vconsentState);
    }

    /**
     * This method must be used to properly set the SWID.
     *
     * @param swid to be associated with an account.
     */
    public void setSwid(@Nullable String swid) {
        // The lock covers only the field update; the submission request runs outside it.
        synchronized (this) {
            Log.v(TAG, "New SWID [" + swid + "] for UNID [" + this.unauthenticatedId.getUnid() + "]");
            this.unauthenticatedId.setSwid(swid);
        }
        // A normal, not forced, submission, so the run still compares against stored preferences.
        // If a run is already in progress, nothing new starts.
        this.unidClient.resetSubmission(false);
    }

    /**
     * Allows for the changing of the listener after initialization.  The listener passed in
     * replaces the existing listener; a null listener is ignored.
     */
    public void setListener(Listener listener) {
        // A null listener is ignored, keeping the current one.
        if (listener == null) {
            return;
        }
        synchronized (this) {
            this.listener = listener;
        }
    }

    /**
     * Retrieves the UnID value (the Android Advertising Id) on a background thread.
     * The returned Future completes once the background client has read the AAID.
     *
     * @return Future of the UnID String value, which may be null
     */
    @NonNull
    public Future<String> getUnid() {
        // The getter blocks on the latch inside the new thread, so only Future.get() waits for the
        // AAID.
        FutureTask<String> future = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return Session.this.unidClient.getUnid();
            }
        });

        new Thread(future).start();

        return future;
    }

    /**
     * Retrieves the Reason for the UnID on a background thread.
     * The returned Future completes once the background client has read the AAID.
     *
     * @return Future of the UnID Reason value
     */
    @NonNull
    public Future<Reason> getReason() {
        FutureTask<Reason> future = new FutureTask<>(new Callable<Reason>() {
            @Override
            public Reason call() throws Exception {
                return Session.this.unidClient.getReason();
            }
        });

        new Thread(future).start();

        return future;
    }

    /**
     * Retrieves the Android ANDROID_ID value on a background thread.
     * The returned Future completes once the background client has read the ANDROID_ID.
     *
     * @return Future of the Android ANDROID_ID String value, which may be null
     */
    @NonNull
    public Future<String> getVendorId() {
        FutureTask<String> future = new FutureTask<>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return Session.this.unidClient.getVendorId();
            }
        });

        new Thread(future).start();

        return future;
    }

    /**
     * @param vconsentState new VConsent state
     */
    public void setVConsent(UnauthenticatedId.VConsentState vconsentState) {
        synchronized (this) {
            Log.v(TAG, "New VConsent [" + vconsentState.name() + "] state for UNID [" + this.unauthenticatedId.getUnid() + "]");
            this.unauthenticatedId.setVConsent(vconsentState);
        }
        // Same as setSwid: a non-forced run, dropped if one is already in progress.
        this.unidClient.resetSubmission(false);
    }

    /**
     * Allows an application to force send to the UnID RESTful web service.
     */
    public void forceSendToWebService() {
        // Forced runs skip the expiry and change checks and always call the web service.
        this.unidClient.resetSubmission(true);
    }

    /**
     * HTTP Client that runs on a background non-UI thread. Queries the Android Advertising ID
     * (AAID) from Google Play services and submits to the UNID web service. Run when the
     * Session is created or on {@link #forceSendToWebService()}, {@link #setSwid(String)}
     * and {@link #setVConsent(UnauthenticatedId.VConsentState)}.
     */
    class UnidClient implements Runnable {
        private static final String TAG = "UnidClient";

        /**
         * Held weakly so the client does not keep the context alive. If it is cleared, run takes
         * the error branch.
         */
        private final WeakReference<Context> ctx;
        private HttpClient httpClient;
        private final AtomicBoolean isForceSend;
        private final AtomicBoolean isThreadRunning;
        private final CountDownLatch aaidAndroidIdLatch;
        private final UnauthenticatedIdPrefs unidPrefs;


        /**
         * Created UnidClient which requires a Android context
         *
         * @param ctx to use on the UnidClient
         */
        private UnidClient(WeakReference<Context> ctx) {
            Log.v(TAG, "Creating UnidClient...");

            if (ctx == null) {
                throw new NullPointerException("UnidClient Android Context cannot or should not be null");
            }
            this.ctx = ctx;
            // Released once, by the first run. Later runs count down an already-open latch, so
            // getters then return whatever values are current without waiting.
            this.aaidAndroidIdLatch = new CountDownLatch(1);
            this.unidPrefs = new UnauthenticatedIdPrefs(this.ctx.get());
            this.isForceSend = new AtomicBoolean(false);
            this.isThreadRunning = new AtomicBoolean(false);

            // Stored preferences are cleared when their version string differs from "1.9". This
            // must match the version written after a successful call.
            this.unidPrefs.clearIfMismatch(Double.toString(1.9));

            this.httpClient = new HttpClient();
        }

        private void resetSubmission(boolean isForceSend) {
            Log.v(TAG, "Client requesting force send to UNID API");
            // While a run is in progress the request is only logged and never queued.
            if (!this.isThreadRunning.compareAndSet(false, true)) {
                Log.d(TAG, "UnidClient HTTP thread is already running");
            } else {
                Log.d(TAG, "Force reset/submission to UNID API? " + isForceSend);
                this.isForceSend.set(isForceSend);
                new Thread(this).start();
            }
        }

        @SuppressLint("HardwareIds")
        @Override
        public void run() {
            Log.d(TAG, "UnidClient thread started");
            this.isThreadRunning.set(true);

            if (this.ctx != null && this.ctx.get() != null) {
                // OPTOUT is the default. It becomes NEW only when an AAID is read with tracking
                // allowed, and then RETURN if it equals the stored AAID.
                Session.this.unidReason = Reason.OPTOUT; //default opt-out reason until Google Play gives in AAID value
                boolean isLimitAdTracking;

                //only runs within an separate thread - never on the main thread (background thread)
                AdvertisingIdClient.Info advertisingIdInfo = this.ctx.get().getResources().getBoolean(R.bool.unidUseAdvertisingId)
                        ? Util.getAdvertisingId(this.ctx.get())
                        : null;

                // Read regardless of limit ad tracking, so the vendor id is sent even when no AAID
                // is.
                String androidId = Settings.Secure.getString(this.ctx.get().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String aaid = null;

                if (advertisingIdInfo == null) {
                    Log.w(TAG, "Unable to detect advertising id. No UNID set");
                    // No advertising info, whether from the resource flag being off, missing Play
                    // services or a failed read, is treated as limited tracking.
                    isLimitAdTracking = true;
                } else {
                    if (!advertisingIdInfo.isLimitAdTrackingEnabled()) {
                        Log.v(TAG, "Advertising Tracking is enabled for id: " + advertisingIdInfo.getId());
                        aaid = advertisingIdInfo.getId();
                        Session.this.unidReason = Reason.NEW;

                        isLimitAdTracking = false;
                    } else {
                        isLimitAdTracking = true;
                        Log.v(TAG, "Limit advertising tracking is enabled - will not get Android AAID");
                        Log.v(TAG, "No UNID will be set and sent. Limited Advertising Tracking Enabled");
                    }
                }
                Log.i(TAG, "Current AAID is " + aaid);
                Log.i(TAG, "Current ANDROID_ID " + androidId);

                //always will represent current UnauthenticatedId object
                Session.this.unauthenticatedId.setUnid(aaid);
                Session.this.unauthenticatedId.setVendorId(androidId);
                // Reset on every run; it is set to true only when the stored submission has
                // expired.
                Session.this.unauthenticatedId.setIsExpiredTtl(false);
                Session.this.unauthenticatedId.setIsLimitAdTracking(isLimitAdTracking);

                //handle shared preferences read or failure
                boolean isPrefsValid = this.unidPrefs.readPrefs();
                UnauthenticatedId prevUnauthenticatedId = null;

                if (isPrefsValid) {
                    prevUnauthenticatedId = UnauthenticatedId.fromJson(this.unidPrefs.getJsonPayload());

                    if ((aaid != null) && aaid.equals(prevUnauthenticatedId.getUnid())) { //the same AAID as the previous
                        Session.this.unidReason = Reason.RETURN;
                    }
                }

                //AAID and ANDROID_ID are now set - release waiting getters
                aaidAndroidIdLatch.countDown();

                //decide whether to call the UNID WS
                boolean callUnidWs;

                if (this.isForceSend.get()) {
                    Log.d(TAG, "Force send requested will ignore UNID shared preferences");
                    callUnidWs = true;
                } else if (isPrefsValid) { //indicates shared preferences were accessed OK - may or may not contain a payload
                    long unidSubmitted = this.unidPrefs.getSubmitted();
                    // Example: submitted at T with a success retry duration D, the service is
                    // called again only once now > T + D.
                    long retryExpiration = unidSubmitted + this.unidPrefs.getSuccessRetryDurationMs();

                    callUnidWs = System.currentTimeMillis() > retryExpiration;
                    if (callUnidWs) { //this represents: "last submitted payload previously in shared preferences has expired"
                        Log.d(TAG, "Last successfully call to UNID API expired on " + new Date(retryExpiration));
                        Session.this.unauthenticatedId.setIsExpiredTtl(true);
                    } else {
                        //determine if call UNID WS and log results - can be helpful if there are differences
                        callUnidWs = !Session.this.unauthenticatedId.equals(prevUnauthenticatedId);
                        if (callUnidWs) {
                            Log.d(TAG, "Last successful call to UNID API has not expired, but UnknownID is different from previous: " + callUnidWs);
                            Log.v(TAG, Session.this.unauthenticatedId.toString());
                            Log.v(TAG, prevUnauthenticatedId.toString());

                            //generate diff of the unauthenticated id passed in and calculate differences
                            PreviousUnauthenticatedId prevUnid = PreviousUnauthenticatedId.diffUnknown(Session.this.unauthenticatedId, prevUnauthenticatedId);
                            Session.this.unauthenticatedId.setPreviousUnknownId(prevUnid);

                            Log.v(TAG, "Previous UnknownID is " + prevUnid);
                        }
                    }
                } else { //shared preferences were not readable - still call the UNID WS
                    Log.e(TAG, "Failed to read UNID shared preferences");
                    callUnidWs = true;
                }

                if (callUnidWs) {
                    Log.d(TAG, "UnidClient thread will call UNID WS API...");
                    boolean isCallSuccessful;
                    long msWaitTime = 0;
                    StringBuilder errorExceptions = new StringBuilder();
                    String submittedJson = Session.this.unauthenticatedId.toJson();

                    do {
                        try {
                            // A false result and an IOException are both treated as a failed
                            // attempt.
                            isCallSuccessful = this.httpClient.execute(this.ctx.get(), Session.this.unauthenticatedId);
                        } catch (IOException ioEx) {
                            Log.w(TAG, "Failed HTTP attempt to submit to UNID WS: " + ioEx.getMessage());
                            isCallSuccessful = false;
                            errorExceptions.append(System.currentTimeMillis()).append(" - Failed HTTP attempt to submit to UNID WS due to exception: ").append(ioEx.getMessage());
                        }

                        if (!isCallSuccessful) {
                            msWaitTime += WAIT_TIME_INCREMENT_ms; //first sleep is 10 seconds, growing by 10 seconds each retry
                            // Retries stop once the next wait would reach the failed-retry
                            // duration.
                            if (msWaitTime < this.unidPrefs.getFailedRetryDurationMs()) {
                                Log.v(TAG, "Will sleep for " + msWaitTime + "ms and try again");
                                try {
                                    Thread.sleep(msWaitTime); //will wait the designated time and then try again
                                } catch (InterruptedException interruptedException) {
                                    Log.w(TAG, "UNID WS Client retry sleep interrupted");
                                }
                            } else {
                                Log.i(TAG, "Retry Backoff timeout reached for UNID WS calls");
                                errorExceptions.append(System.currentTimeMillis()).append(" - Retry Backoff timeout reached for UNID WS calls");
                                break;
                            }
                        }
                    } while (!isCallSuccessful);

                    if (isCallSuccessful) {
                        Log.v(TAG, "Successfully submitted to UNID WS API");
                        // Only success is persisted. The timestamp starts the success TTL, and the
                        // version string must match the check in the constructor.
                        this.unidPrefs.writePrefs(System.currentTimeMillis(), submittedJson, Double.toString(1.9));
                        if (Session.this.listener != null) {
                            Session.this.listener.webServiceCallSucceeded(Session.this.unauthenticatedId);
                        }
                    } else {
                        if (Session.this.listener != null) {
                            Log.v(TAG, "Failed to call UNID WS API");
                            // The message lists every recorded attempt failure plus the backoff
                            // timeout.
                            Session.this.listener.webServiceCallFailed(errorExceptions.length() > 0 ? errorExceptions.toString() : "Failure Unknown");
                        }
                    }
                } else {
                    Log.d(TAG, "No expiration or object change - will not called UNID WS API");
                }

                // Cleared at the end so the next resetSubmission can start a new run.
                this.isForceSend.set(false);
                this.isThreadRunning.set(false);
            } else { //catastrophic error occurred - context NULL
                Log.e(TAG, "UnidClient has null pointer for Android context **** THIS SHOULD NOT OCCUR - investigate further");
                this.isThreadRunning.set(false);
                // The latch is released even on this path so getters do not block forever; they
                // return the values set at construction.
                this.aaidAndroidIdLatch.countDown();
            }


        }

        /**
         * Gets the UnID value
         *
         * @return the String UnID value or null
         * @throws InterruptedException thread was interrupted while waiting
         */
        @Nullable
        protected String getUnid() throws InterruptedException {
            // Blocks until the first run has read the AAID and ANDROID_ID.
            this.aaidAndroidIdLatch.await();
            return Session.this.unauthenticatedId.getUnid();
        }

        /**
         * Gets the UnID reason
         *
         * @return the Reason associated to the UnID or null
         * @throws InterruptedException thread was interrupted while waiting
         */
        @Nullable
        protected Reason getReason() throws InterruptedException {
            this.aaidAndroidIdLatch.await();

            return Session.this.unidReason;
        }

        /**
         * Gets the Android ANDROID_ID value (aka Vendor Id)
         *
         * @return the String Android ANDROID_ID value or null
         * @throws InterruptedException thread was interrupted while waiting
         */
        @Nullable
        protected String getVendorId() throws InterruptedException {
            this.aaidAndroidIdLatch.await();

            return Session.this.unauthenticatedId.getVendorId();
        }
    }
}
