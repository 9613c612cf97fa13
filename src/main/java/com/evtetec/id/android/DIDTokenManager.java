/*
 * Dispatches session requests by request code and handles only guest-data refresh; any other code,
 * or a null request, is logged and dropped. A refresh opens a timed tracker event, calls
 * GuestController with that event's session ids, and handles the result in one of two callbacks.
 * On a response carrying data, it updates the DIDGuest singleton, persists that guest's JSON
 * through a storage strategy and sends a success response to the delegate manager. On an error
 * response, it sends a failure response. Both paths close the same tracker event by correlation
 * id, recording error fields first and then the timing with a success flag.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.support.annotation.VisibleForTesting;

import com.android.volley.VolleyError;
import com.evtetec.id.android.constants.DIDResponseCode;
import com.evtetec.id.android.guestcontroller.GuestController;
import com.evtetec.id.android.guestcontroller.GuestControllerError;
import com.evtetec.id.android.guestcontroller.GuestControllerResponse;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.log.DIDEventParams;
import com.evtetec.id.android.log.DIDTracker;

import java.util.Map;

class DIDTokenManager implements DIDEventParams {

    private static final String TAG = "DIDTokenManager";

    private final Context mContext;
    /**
     * The storage strategy is chosen once, here, from the SSO namespace read at construction time.
     */
    private final DIDGuestDataStorageStrategy guestDataStorageStrategy;

    DIDTokenManager(Context context) {
        mContext = context;
        guestDataStorageStrategy = DIDGuestDataStorageStrategyFactory
                .getGuestDataStorageStrategy(mContext, DIDSessionConfig.getSSONamespace());
    }

    void handleRequest(final DIDRequest request) {
        // A null request maps to -1, which reaches the default branch and is only logged.
        int requestCode = (request == null) ? -1 : request.getRequestCode();

        switch (requestCode) {
            // refresh guest data request
            case DIDSessionManager.REQUEST_REFRESH_GUEST_DATA:
                refreshGuestData(request);
                break;

            default:
                DIDLogger.d(TAG, String.format("DIDTokenManager unhandled request type: %d", requestCode));
                break;
        }
    }

    @VisibleForTesting
    void refreshGuestData(final DIDRequest request) {
        // track api call to refresh guest data
        final DIDTracker didTracker = DIDTracker.getInstance(mContext);
        // The event is started before the network call so that its timing covers the request, and
        // both callbacks close it with this same id.
        final String correlationId = didTracker.correlationIdForNewTimedEvent("api:refreshguestdata", false);
        final Map<String, String> sessionIdsReporting = didTracker.getTrackerContext(correlationId)
                .getCurrentSessionIdsAndReporting();

        GuestController.refreshGuestData(mContext, sessionIdsReporting, new GuestController.GuestControllerListener() {
            @Override
            public void onResponse(GuestControllerResponse response) {
                // Stays true unless the response has an error, in which case the response's own
                // success flag is reported, or processing throws, in which case it becomes false.
                boolean success = true;
                String errorCode = null;
                String reasonCode = null;
                String message = null;

                try {
                    if (response.hasError()) {
                        success = response.isSuccess();
                        errorCode = response.getErrorCodes();
                        reasonCode = (response.getError() != null) ? response.getError().getKeyCategory() : null;
                    }

                    // A response with no data and no thrown exception sends no response to the
                    // delegate at all; it is only tracked.
                    if (response.hasData()) {
                        try {
                            // A failed update is logged and swallowed, so the code below still
                            // stores and reports whatever the singleton holds afterwards.
                            DIDGuest.getInstance().update(response.getData());
                        } catch (DIDGuest.GuestException e) {
                            DIDLogger.logException(TAG, e);
                        }

                        // Storage is written only after the update, so the persisted JSON matches
                        // the in-memory guest.
                        guestDataStorageStrategy.setGuestData(DIDGuest.getInstance().getGuestJSON().toString());

                        // refresh succeeded response
                        DIDSessionDelegateManager.getInstance().sendResponse(
                                mContext, new DIDResponse(DIDResponseCode.RESULT_REFRESH_GUEST_DATA_SUCCESS, request));
                    }
                } catch (Exception e) {
                    // Any exception, including one from storage or the delegate, overwrites the
                    // error fields set earlier; for example, a response with an error is then
                    // tracked with reason "UNKNOWN_ERROR" and success false.
                    DIDLogger.logException(TAG, e);
                    success = false;
                    errorCode = e.toString();
                    reasonCode = "UNKNOWN_ERROR";
                    message = e.getMessage();
                } finally {
                    // Running this in finally means the event is tracked and closed on every
                    // response, even when processing throws.
                    didTracker.trackError(correlationId, errorCode, reasonCode, message);
                    didTracker.logTimedEvent(correlationId, success);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                String errorCode = null;
                String reasonCode = null;
                boolean success = false;

                // A failure of any other error type leaves both codes null and reports success as
                // false.
                if (error != null
                        && error instanceof GuestControllerError) {
                    GuestControllerError innerError = (GuestControllerError) error;

                    if (innerError.getResponse() != null && innerError.getResponse().hasError()) {
                        errorCode = innerError.getResponse().getErrorCodes();
                        // When the inner response has an error, its own success flag is reported
                        // instead of the default false.
                        success = innerError.getResponse().isSuccess();
                        reasonCode = (innerError.getResponse().getError() != null) ?
                                innerError.getResponse().getError().getKeyCategory() : null;
                    }
                }

                // Report error to delegate (refresh failed response)
                DIDSessionDelegateManager.getInstance()
                        .sendResponse(mContext, new DIDResponse(DIDResponseCode.RESULT_REFRESH_GUEST_DATA_FAILURE,
                                request, (error != null) ? new DIDException(error.getMessage(), error.getCause())
                                : new DIDException()));

                // The delegate is notified before tracking, and unlike the exception path in
                // onResponse, no message is recorded here.
                didTracker.trackError(correlationId, errorCode, reasonCode, null);
                didTracker.logTimedEvent(correlationId, success);
            }
        });
    }

}
