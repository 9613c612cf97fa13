/*
 * Passes each session result on in two ways. First it sends the result code as a local broadcast
 * inside the app. Then, if a delegate is set, it posts a ResultDelivery to the main looper, and
 * that runnable picks the delegate callback from the code. The single instance is created lazily
 * under the class lock. The delegate is a package-visible field that sendResponse reads on each
 * call.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evtetec.id.android.constants.DIDResponseCode;

/**
 * Hands each result to the SDK's service, as a local broadcast of its result code, and to the
 * session's delegate on the main thread (ResultDelivery maps the code to the
 * callback).
 */
public class DIDSessionDelegateManager {

    /**
     * Log tag, used both here and by ResultDelivery.
     */
    static final String TAG = DIDSessionDelegateManager.class.getSimpleName();
    /**
     * Action of the local broadcast; a receiver must filter on this exact string.
     */
    static final String ACTION = "com.evtetec.id.android.ACTION";
    /**
     * Intent extra that holds the int result code.
     */
    static final String RESULT_EXTRA = "com.evtetec.id.android.RESULT";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static DIDSessionDelegateManager instance;

    /**
     * Receives the callbacks; while it is null, results are only broadcast and logged.
     */
    DIDSessionDelegate didSessionDelegate;

    /**
     * Tied to the main looper, so every delegate callback runs on the main thread whatever thread
     * calls sendResponse.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DIDSessionDelegateManager() {
    }

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized DIDSessionDelegateManager getInstance() {
        if (instance == null) {
            instance = new DIDSessionDelegateManager();
        }
        return instance;
    }

    /**
     * Sends the broadcast, then schedules the callback; it returns before the delegate hears
     * anything.
     */
    public void sendResponse(Context context, DIDResponse response) {
        int code = response.getResponseCode();
        DIDLogger.d(TAG, "Result " + code);

        // The broadcast goes out before the delegate check, so listeners get every code even when
        // no delegate is set.
        Intent intent = new Intent(ACTION);
        intent.putExtra(RESULT_EXTRA, code);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        // A local copy, so the null check tests a single read of the field.
        final DIDSessionDelegate delegate = didSessionDelegate;
        if (delegate == null) {
            DIDLogger.w(TAG, "No session delegate for result " + code);
            return;
        }
        // The callback runs later on the main thread, not inside this call.
        mainHandler.post(new ResultDelivery(this, code, response));
    }

    /**
     * Carries the code and the response to the main thread, where run maps them to one delegate
     * callback.
     */
    static class ResultDelivery implements Runnable {
        final DIDSessionDelegateManager manager;
        final int code;
        final DIDResponse response;

        ResultDelivery(DIDSessionDelegateManager manager, int code, DIDResponse response) {
            this.manager = manager;
            this.code = code;
            this.response = response;
        }

        public void run() {
            int resultCode = this.code;
            // Nested switches: each level matches some codes and hands the rest to the next level.
            // A code that no level matches only gets a log line.
            switch (resultCode) {
                case DIDResponseCode.RESULT_CANCELED:
                    this.manager.didSessionDelegate.onClose();
                    return;
                default:
                    switch (resultCode) {
                        // Codes -15 through -1 all go to onError. A new DIDException stands in
                        // when the response has no error, so the delegate never gets null.
                        case -15:
                        case -14:
                        case -13:
                        case -12:
                        case -11:
                        case -10:
                        case -9:
                        case -8:
                        case -7:
                        case -6:
                        case -5:
                        case -4:
                        case -3:
                        case -2:
                        case -1:
                            this.manager.didSessionDelegate.onError(this.response.getError() != null ? this.response.getError() : new DIDException());
                            return;
                        default:
                            switch (resultCode) {
                                case DIDResponseCode.RESULT_LOW_TRUST:
                                    this.manager.didSessionDelegate.onLowTrust();
                                    return;
                                case DIDResponseCode.RESULT_OPT_IN:
                                    // Passes the response data, which stays null unless
                                    // setResponseData was called.
                                    this.manager.didSessionDelegate.onOptIn(this.response.getResponseData());
                                    return;
                                case DIDResponseCode.RESULT_REAUTH:
                                    this.manager.didSessionDelegate.onReauth();
                                    return;
                                case DIDResponseCode.RESULT_REFRESH:
                                    this.manager.didSessionDelegate.onRefresh();
                                    return;
                                case DIDResponseCode.RESULT_REFRESH_GUEST_DATA_SUCCESS:
                                    this.manager.didSessionDelegate.onRefreshGuestDataSuccess();
                                    return;
                                case DIDResponseCode.RESULT_REFRESH_GUEST_DATA_FAILURE:
                                    this.manager.didSessionDelegate.onRefreshGuestDataFailure(this.response.getError() != null ? this.response.getError() : new DIDException());
                                    return;
                                default:
                                    switch (resultCode) {
                                        case DIDResponseCode.RESULT_PROFILE_CREATE:
                                            this.manager.didSessionDelegate.onCreate();
                                            return;
                                        case DIDResponseCode.RESULT_PROFILE_UPDATE:
                                            this.manager.didSessionDelegate.onUpdate(this.response.getResponseData());
                                            return;
                                        default:
                                            switch (resultCode) {
                                                case DIDResponseCode.RESULT_LOGGED_IN:
                                                    this.manager.didSessionDelegate.onLogin();
                                                    return;
                                                // Code 7 also goes to onError, with the same
                                                // fallback exception.
                                                case 7:
                                                    this.manager.didSessionDelegate.onError(this.response.getError() != null ? this.response.getError() : new DIDException());
                                                    return;
                                                case DIDResponseCode.RESULT_LOG_OUT_HANDLED:
                                                    this.manager.didSessionDelegate.onLogout();
                                                    return;
                                                default:
                                                    // The code is dropped here with no callback at all.
                                                    DIDLogger.d(DIDSessionDelegateManager.TAG, "Error unsupported response");
                                                    return;
                                            }
                                    }
                            }
                    }
            }
        }
    }
}
