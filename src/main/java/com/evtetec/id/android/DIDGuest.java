package com.evtetec.id.android;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;

import com.android.volley.VolleyError;
import com.evtetec.id.android.annotation.DIDTrace;
import com.evtetec.id.android.constants.DIDResponseCode;
import com.evtetec.id.android.guestcontroller.GuestController;
import com.evtetec.id.android.guestcontroller.GuestControllerError;
import com.evtetec.id.android.guestcontroller.GuestControllerResponse;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.log.DIDInstrumented;
import com.evtetec.id.android.log.DIDTracker;
import com.evtetec.id.android.log.DIDTrackerContext;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@code DIDGuest} class defines a guest and an API for attaining a guest as well as accessing
 * some of the guest data.
 */
public class DIDGuest {

    static final String TAG = DIDGuest.class.getSimpleName();

    private static final String S2_COOKIE_ENCODING_CHAR_SET = "UTF-8";
    private static final String ETAG_KEY = "etag";

    public static final String GUEST_KEY = "guest";
    static final String PAYLOAD_KEY = "payload";
    static final String PAYLOAD_TYPE_FULL = "full";
    static final String PAYLOAD_TYPE_REDUCED = "reduced";
    static final String S2_COOKIE_KEY = "s2";
    static final String ENTITLEMENTS_KEY = "entitlements";
    public static final String GUEST_REFRESH_FAILURE = "GUEST_REFRESH_FAILURE";

    /**
     * Created only by the no-argument getInstance(); the asynchronous getInstance overloads never
     * create it and fail while it is null.
     */
    @VisibleForTesting
    protected static DIDGuest instance = null;

    /**
     * After update this is either null or a non-empty object holding "token".
     */
    @VisibleForTesting
    protected JSONObject guest;
    /**
     * Lazily built copy of guest without "token"; null whenever guest has changed since it was
     * last built.
     */
    private JSONObject guestWithoutToken;

    /**
     * Thrown when the given guest data is not a valid DIDGuest.
     */
    @DIDInstrumented
    public class GuestException extends Exception {

        private static final long serialVersionUID = 1L;
        private static final String DEFAULT_MESSAGE = "Invalid DIDGuest object";

        public GuestException() {
            super(DEFAULT_MESSAGE);
        }
    }

    protected DIDGuest() {
    }

    /**
     * Get the shared DIDGuest instance, creating it if it doesn't exist yet.
     *
     * @return The shared DIDGuest instance
     */
    @DIDInstrumented
    public static DIDGuest getInstance() {
        if (instance == null) {
            instance = new DIDGuest();
        }
        return instance;
    }

    public static void getInstance(@NonNull Context context, @NonNull OneIDCallback<GuestCallbackData> callback) {
        // Defaults to a reduced payload and no forced refresh.
        getInstance(context, false, false, callback);
    }

    public static void getInstance(@NonNull Context context, boolean fullPayload, @NonNull OneIDCallback<GuestCallbackData> callback) {
        // No forced refresh; a server call happens only when a full payload is asked for and the
        // local one is not full.
        getInstance(context, fullPayload, false, callback);
    }

    /**
     * Retrieve an instance of DIDGuest.
     *
     * <p>If a guest is logged in, no refresh is forced, and either no full payload is requested or
     * the current guest already has a full payload, then the callback will be fired with the current
     * guest's data.</p>
     *
     * <p>Otherwise, if a guest is logged in, a server request will be performed and that data will
     * be returned.</p>
     *
     * <p>If getInstance is called while not logged in, the callback will be fired with a failure.</p>
     *
     * @param context       The application context.
     * @param fullPayload   If the full guest payload should be requested.
     * @param forceRefresh  If a refresh should be forced disregarding previous results.
     * @param callback      To fire after the server request.
     *
     * @see #getInstance(Context, OneIDCallback)
     * @see #getInstance(Context, boolean, OneIDCallback)
     */
    @DIDTrace
    public static void getInstance(@NonNull final Context context, final boolean fullPayload, final boolean forceRefresh,
                                   @NonNull final OneIDCallback<GuestCallbackData> callback) {

        final DIDTracker tracker = DIDTracker.getInstance(context);
        final String correlationId = tracker.correlationIdForNewTimedEvent("api:getguestdata", null, true);

        final DIDTrackerContext trackerContext = tracker.getTrackerContext(correlationId);
        if (trackerContext != null) {
            // Records the requested flags on the trace before any branching, so both local and
            // server paths carry them.
            trackerContext.appendCodes(null, null, String.format("fullPayloadRequested(%b)", fullPayload));
            trackerContext.appendCodes(null, null, String.format("forceRefreshRequested(%b)", forceRefresh));
        }

        // Being logged in is a precondition. Without the shared instance or its token, the request
        // fails at once with code 4, and no server call is made.
        if (instance == null || !instance.isLoggedIn()) {
            DIDLogger.e(TAG, "Attempt to get guest when not logged in.");
            tracker.trackError(correlationId, "Not logged in", "FAILURE_BY_DESIGN", null);
            tracker.logTimedEvent(correlationId, false);
            callback.onFailure(new GuestCallbackData(DIDResponseCode.RESULT_NOT_LOGGED_IN, new DIDException("Not logged in")));

        } else {
            // If we get here we are logged in.

            if (forceRefresh || (fullPayload && !instance.isFullPayload())) {
                if (trackerContext != null) {
                    trackerContext.appendCodes(null, null, "localCopyReturned(false)");
                }

                // The listener holds the callback only weakly. If it has been collected, the
                // result is still applied, stored and tracked but not delivered.
                final WeakReference<OneIDCallback<GuestCallbackData>> reference =
                        new WeakReference<>(callback);

                GuestController.GuestControllerListener listener = new GuestController.GuestControllerListener() {

                    @Override
                    public void onResponse(GuestControllerResponse response) {
                        // A missing callback does not stop processing; the guest is still updated
                        // and persisted below.
                        final OneIDCallback<GuestCallbackData> callback = reference.get();
                        if (callback == null) {
                            DIDLogger.w(TAG, "getGuest completed successfully but callback is missing");
                            tracker.trackError(correlationId,
                                    "WEAK_REFERENCE_MISSING",
                                    "FAILURE_BY_DESIGN",
                                    "missing callback");
                        }

                        // A response can carry an error even on this success path; its status code
                        // becomes the failure code.
                        GuestControllerResponse.Error guestControllerError = response.getError();
                        if (guestControllerError != null) {
                            String errorCode = response.getErrorCodes();
                            DIDException error = new DIDException(errorCode);
                            int errorType = response.getStatusCode();
                            String errorLevel =  guestControllerError.getKeyCategory();

                            tracker.trackError(correlationId, errorCode, errorLevel, null);
                            tracker.logTimedEvent(correlationId, false);

                            if (callback != null) callback.onFailure(new GuestCallbackData(errorType, error));
                        } else {
                            // A response with no data leaves the local guest as it is and still
                            // reports success with it.
                            if (response.hasData()) {
                                try {
                                    DIDGuestDataStorageStrategy dataStorageStrategy =
                                            DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(context,
                                                    DIDSessionConfig.getSSONamespace());
                                    // update merges and validates first, so the stored JSON is the
                                    // merged guest with its token. If update throws, nothing is
                                    // persisted and the caller gets GUEST_REFRESH_FAILURE.
                                    instance.update(response.getData());
                                    dataStorageStrategy.setGuestData(instance.getGuestJSON().toString());
                                } catch (Exception e) {
                                    DIDException error = new DIDException(GUEST_REFRESH_FAILURE, e);
                                    tracker.trackError(correlationId, GUEST_REFRESH_FAILURE, "FAILURE_BY_DESIGN", e.getMessage());
                                    tracker.logTimedEvent(correlationId, false);
                                    if (callback != null) callback.onFailure(new GuestCallbackData(response.getStatusCode(), error));
                                    return;
                                }
                            }

                            // Same success code and token-less payload as the local-copy path, so
                            // callers see one shape either way.
                            JSONObject guestWithoutToken = instance.getGuestJSONWithoutToken();
                            tracker.logTimedEvent(correlationId, true);
                            if (callback != null) callback.onSuccess(new GuestCallbackData(DIDResponseCode.RESULT_GET_GUEST_SUCCESS, guestWithoutToken));
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String exceptionMessage;
                        String errorCode;
                        String errorLevel;

                        // Only a GuestControllerError carrying a response with an error yields
                        // specific codes; every other failure is reported as GUEST_REFRESH_FAILURE
                        // with UNKNOWN_ERROR.
                        if (error instanceof GuestControllerError) {
                            GuestControllerResponse response = ((GuestControllerError) error).getResponse();
                            if (response != null && response.hasError()) {
                                errorCode = response.getErrorCodes();
                                errorLevel = response.getError() != null ?
                                        response.getError().getKeyCategory() :
                                        "UNKNOWN_ERROR";
                                exceptionMessage = errorCode;
                            } else {
                                exceptionMessage = GUEST_REFRESH_FAILURE;
                                errorCode = "GUEST_REFRESH_FAILURE";
                                errorLevel = "UNKNOWN_ERROR";
                            }
                        } else {
                            exceptionMessage = GUEST_REFRESH_FAILURE;
                            errorCode = "GUEST_REFRESH_FAILURE";
                            errorLevel = "UNKNOWN_ERROR";
                        }

                        // The error codes text and the constants are both lower-cased before the
                        // substring test, so these match in any case. Logout runs before the
                        // callback and even when the callback is gone.
                        if (errorCode.toLowerCase(Locale.US).contains("AUTHORIZATION_ACCOUNT_SECURITY_LOCKED_OUT".toLowerCase(Locale.US)) ||
                                errorCode.toLowerCase(Locale.US).contains("PROFILE_DISABLED".toLowerCase(Locale.US))) {
                            DIDSessionManager.sharedInstance(context).logout();
                        }

                        final OneIDCallback<GuestCallbackData> callback = reference.get();
                        if (callback == null) {
                            DIDLogger.w(TAG, "getGuest failed but callback is missing");

                            tracker.trackError(correlationId,
                                    "WEAK_REFERENCE_MISSING",
                                    "FAILURE_BY_DESIGN",
                                    "missing callback");
                        }

                        tracker.trackError(correlationId, errorCode, errorLevel, null);
                        tracker.logTimedEvent(correlationId, false);

                        // Default code used only when there is no HTTP response; otherwise the
                        // HTTP status is reported.
                        int errorType = DIDResponseCode.RESULT_GET_GUEST_FAILURE;
                        if (error.networkResponse != null) {
                            errorType = error.networkResponse.statusCode;
                        }

                        if (callback != null) callback.onFailure(new GuestCallbackData(errorType, new DIDException(exceptionMessage)));
                    }
                };

                // Session ids are passed only when a tracker context exists for this call.
                GuestController.refreshGuestData(context,
                        (trackerContext != null) ? trackerContext.getCurrentSessionIdsAndReporting() : null,
                        listener);
            } else {
                if (trackerContext != null) {
                    trackerContext.appendCodes(null, null, "localCopyReturned(true)");
                }

                // Served from the local copy without a request; the token is stripped before it
                // reaches the caller.
                JSONObject guestWithoutToken = instance.getGuestJSONWithoutToken();
                tracker.logTimedEvent(correlationId, true);
                callback.onSuccess(new GuestCallbackData(DIDResponseCode.RESULT_GET_GUEST_SUCCESS, guestWithoutToken));
            }
        }
    }

    @DIDTrace
    @DIDInstrumented
    public void update(JSONObject newGuest) throws GuestException {
        // Keeps any expiry values already on the incoming token.
        this.update(newGuest, false);
    }

    /**
     * Updates the instance variable {@code guest} with the given JSON Object
     *
     * @param newGuest               The new guest JSON Object data
     * @param resetTokenExpirations  Whether to reset the expirations on the guest object passed in
     * @throws GuestException        Throws this error if the guest object is invalid.
     */
    @DIDTrace
    @DIDInstrumented
    public void update(JSONObject newGuest, boolean resetTokenExpirations) throws GuestException {
        // Null or empty input clears the guest, which makes isLoggedIn false, and does not throw.
        if (DIDUtils.isNullOrEmpty(newGuest)) {
            guest = null;
            guestWithoutToken = null;
        } else {
            try {
                // When a guest already exists, the new data is merged over it: any key that is
                // missing or null in newGuest takes the current value. For example, current
                // {"token":{..},"etag":"x"} and new {"profile":{..}} end up as
                // {"profile":{..},"token":{..},"etag":"x"}. Because this runs before
                // validGuestJSON, a partial update without a token still passes. newGuest is
                // changed in place.
                if (hasGuest()) {
                    JSONObject current = getGuestJSON();

                    // Fill keys that are null in the new guest with the current guest's values.
                    Iterator<?> iterator = newGuest.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (newGuest.isNull(key) && !current.isNull(key)) {
                            newGuest.put(key, current.get(key));
                        }
                    }

                    iterator = current.keys();
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        if (newGuest.isNull(key) && !current.isNull(key)) {
                            newGuest.put(key, current.get(key));
                        }
                    }
                }
                // Keeps the high-trust time of the current token when the incoming token lacks
                // "high_trust", written back in ISO 8601 form.
                if (hasToken() && getTokenInternal().hasHighTrust() &&
                        DIDUtils.hasKey(newGuest, "token") &&
                        !DIDUtils.hasKey(newGuest.getJSONObject("token"), "high_trust")) {
                    newGuest.getJSONObject("token").put("high_trust", DIDUtils.toISO8601Time(getTokenInternal().getHighTrust()));
                }
                if (DIDUtils.hasKey(newGuest, "token")) {
                    newGuest.put("token", setTokenTimestamps(newGuest.getJSONObject("token"), resetTokenExpirations));
                }
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
            // An invalid guest throws and leaves guest and the cached token-less copy unchanged.
            if (validGuestJSON(newGuest)) {
                guest = guaranteeS2EncodingSafety(newGuest);
                // Drops the cached token-less copy so the next read rebuilds it from the new
                // guest.
                guestWithoutToken = null;
            } else {
                throw new GuestException();
            }
        }
    }

    /**
     * Guarantees that we never store an s2 credential that isn't properly encoded, to prevent
     * errors when adding this cookie to a string later.
     *
     * @param guestData a JSONObject representing DIDGuest data.
     * @return Given the state of the s2 cookie, this method will return either:
     * <ul>
     *     <li>Exactly the same guestData object that was given as input</li>
     *     <li>Or a new URL-Encoded s2 cookie in the given guestData object</li>
     * </ul>
     */
    @VisibleForTesting
    @NonNull
    protected JSONObject guaranteeS2EncodingSafety(JSONObject guestData) {
        // With the key absent, optString returns a default instead of throwing.
        String rawS2Cookie = guestData.optString(S2_COOKIE_KEY);
        if (isURLEncoded(rawS2Cookie)) {
            return guestData;
        }

        try {
            String encodedS2 = URLEncoder.encode(rawS2Cookie, S2_COOKIE_ENCODING_CHAR_SET);
            // Replaces s2 in the given object itself, so the caller's JSON is changed as well.
            guestData.put(S2_COOKIE_KEY, encodedS2);
        } catch (JSONException e) {
            DIDLogger.d(TAG, "Could not add encoded s2 cookie back into guest object!", e);
        } catch (UnsupportedEncodingException e) {
            DIDLogger.d(TAG, "Something went wrong encoding the s2 cookie. Is the charset correct?", e);
        }

        return guestData;
    }

    /**
     * Treats the value as already encoded when a decode cycle changes it. '+' is restored after
     * decoding, so "a+b" counts as raw and becomes "a%2Bb", while "a%3Db" counts as encoded and is
     * kept. A raw value with a space, such as "a b", comes back as "a+b" and so is also left as it
     * is.
     */
    private boolean isURLEncoded(String rawS2Cookie) {
        String decodedS2 = null;
        try {
            // URLDecoder.decode() turns a + symbol into a blank space, so the '+' characters
            // are rebuilt manually.
            decodedS2 = URLDecoder.decode(rawS2Cookie, S2_COOKIE_ENCODING_CHAR_SET).replace(' ', '+');
        } catch (UnsupportedEncodingException e) {
            DIDLogger.d(TAG, "Something went wrong decoding the s2 cookie. Is the charset correct?", e);
        }

        // If this string is unchanged after the decode cycle, it was not encoded.
        if (rawS2Cookie.equals(decodedS2)) {
            return false;
        }

        // If it changed, the S2 cookie was already encoded.
        return true;
    }

    /**
     * Returns the token untouched when "created" exists and either no reset is asked for or
     * expires, refresh_expires and high_trust are all present. So a reset only takes effect when
     * one of those three is missing, and then all three are rewritten.
     */
    private JSONObject setTokenTimestamps(JSONObject newToken, boolean resetExpirations) {
        if (DIDUtils.hasKey(newToken, "created") &&
                (!resetExpirations || (DIDUtils.hasKey(newToken, "expires") &&
                        DIDUtils.hasKey(newToken, "refresh_expires") &&
                        DIDUtils.hasKey(newToken, "high_trust")))) {
            return newToken;
        }

        DIDToken token = new DIDToken(newToken);

        // One clock reading feeds every setter, so all filled-in fields share the same base time.
        long createdMilliseconds = System.currentTimeMillis();
        if (!DIDUtils.hasKey(newToken, "created")) {
            token.setCreated(createdMilliseconds);
        }
        if (resetExpirations || !DIDUtils.hasKey(newToken, "expires")) {
            token.setExpires(createdMilliseconds);
        }
        if (resetExpirations || !DIDUtils.hasKey(newToken, "refresh_expires")) {
            token.setRefreshExpires(createdMilliseconds);
        }
        if (resetExpirations || !DIDUtils.hasKey(newToken, "high_trust")) {
            token.setHighTrust(createdMilliseconds);
        }

        return token.getTokenJSON();
    }

    /**
     * Get the instance guest data as a JSON Object
     *
     * @return Returns a JSON object representation of the Guest model
     */

    @DIDInstrumented
    public JSONObject getGuestJSON() {
        return guest;
    }

    /**
     * Builds the copy through a string round-trip so removing "token" does not touch guest. If
     * parsing fails, the full guest, token included, is returned. The result is cached until the
     * next update.
     */
    final JSONObject getGuestJSONWithoutToken() {
        if (guest != null && guestWithoutToken == null) {
            try {
                guestWithoutToken = new JSONObject(guest.toString());
                guestWithoutToken.remove("token");
            } catch (JSONException e) {
                guestWithoutToken = guest;
            }
        }
        return guestWithoutToken;
    }

    /**
     * Get the number of seconds until the access token expires for the current user. This does NOT include
     * the refresh token expiration time.
     * @return                  The number of seconds until the access token expires, or 0 if there is no token.
     */

    @DIDInstrumented
    public long secondsUntilTokenExpiration() {
        // Reports 0 without a guest or token, so isAccessTokenExpired is false in that case.
        if (hasGuest() && hasToken()) {
            return getTokenInternal().secondsUntilTokenExpiration();
        } else {
            return 0;
        }
    }

    /**
     * Get the number of seconds until the refresh token expiration for the current user.
     *
     * @return                  The number of seconds until the refresh token expires.
     */

    @DIDInstrumented
    public long secondsUntilRefreshTokenExpiration() {
        return getTokenInternal().getSecondsUntilRefreshTokenExpiration();
    }

    /**
     * Checks if the access token expiration has passed
     *
     * @return Returns whether the current token is expired
     */

    @DIDInstrumented
    public boolean isAccessTokenExpired() {
        // Only a negative value counts as expired; 0, including the no-token case, does not.
        return secondsUntilTokenExpiration() < 0;
    }

    /**
     * Checks if the refresh token expiration has passed
     *
     * @return  Returns whether the current refresh token is expired
     */

    @DIDInstrumented
    public boolean isRefreshTokenExpired() {
        return secondsUntilRefreshTokenExpiration() < 0;
    }

    /**
     * Get the number of seconds until the token falls back to low trust.
     *
     * @return  The number of seconds until low trust, or 0 if there is no token
     */

    @DIDInstrumented
    public long secondsUntilLowTrust() {
        // Reports 0 without a guest or token rather than a negative value.
        if (hasGuest() && hasToken()) {
            return getTokenInternal().secondsUntilLowTrust();
        } else {
            return 0;
        }
    }

    /**
     * Get the {@link org.json.JSONObject} representation of a guest token, or null if no token exists.
     *
     * @return  Returns the {@link org.json.JSONObject} representation of a guest token
     */

    @DIDInstrumented
    public JSONObject getTokenJSON() {
        if (hasToken()) {
            try {
                return guest.getJSONObject("token");
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Get the guest {@link com.evtetec.id.android.DIDToken} object.
     *
     * @return  Returns the guest {@link com.evtetec.id.android.DIDToken}
     */

    @Deprecated
    @DIDInstrumented
    public DIDToken getToken() {
        return new DIDToken(getTokenJSON());
    }

    /**
     * Get the guest {@link com.evtetec.id.android.DIDToken} internally.
     *
     * @return  Returns the guest {@link com.evtetec.id.android.DIDToken}
     */

    @DIDInternalElement
    public DIDToken getTokenInternal() {
        return new DIDToken(getTokenJSON());
    }

    /**
     * Get the {@link org.json.JSONObject} representation of a guest profile, or null if no profile exists.
     *
     * @return  Returns the {@link org.json.JSONObject} representation of a guest profile
     */

    @DIDInstrumented
    public JSONObject getProfileJSON() {
        if (hasProfile()) {
            try {
                return guest.getJSONObject("profile");
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Get the guest {@link com.evtetec.id.android.DIDProfile} object.
     *
     * @return  Returns the guest {@link com.evtetec.id.android.DIDProfile}
     */

    @DIDInstrumented
    public DIDProfile getProfile() {
        return new DIDProfile(getProfileJSON());
    }

    /**
     * Get the String representation of the guest s2 cookie, or null if no s2 cookie exists.
     *
     * <p>Note that if utilized in the context of a url query parameter, the consuming party should
     * remember to both UTF-8 encode and decode this implementation of s2.</p>
     *
     * <p>For example:<br />
     * <code>query_param = s2={URLEncoder.encode(guest.getS2(), "UTF-8")}</code><br />
     * <em>(and then rebuild the given guest cookie on the backend of your service provider)</em><br />
     * <code>s2 = URLDecoder.decode(query_param, "UTF-8");</code></p>
     *
     * @return  Returns the String representation of a guest s2
     */

    @DIDInstrumented
    public String getS2() {
        if (hasS2()) {
            try {
                return guest.getString(S2_COOKIE_KEY);
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Get the {@link org.json.JSONArray} representation of the entitlements, or null if no entitlements are available
     *
     * @return  Returns the {@link org.json.JSONArray} representation of entitlements for the guest
     */


    @DIDInstrumented
    public JSONArray getEntitlementsJSONArray() {
        if (hasEntitlements()) {
            try {
                return guest.getJSONArray(ENTITLEMENTS_KEY);
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Get the {@link com.evtetec.id.android.DIDEntitlements} object. Returns an object
     * representation of entitlements for a DIDGuest
     *
     * @return  Returns an object representation of entitlements for a DIDGuest
     */

    @DIDInstrumented
    public DIDEntitlements getEntitlements() {
        return new DIDEntitlements(getEntitlementsJSONArray());
    }

    /**
     * Returns the public display name for the current rendition as a {@link DIDDisplayName}.
     *
     * @return The public display name for the current rendition of the {@link DIDGuest} as a
     *      {@link DIDDisplayName}.
     */
    @DIDInstrumented
    public DIDDisplayName getDisplayName() {
        // Receives the whole guest object, which is null when no guest is set.
        return new DIDDisplayName(guest);
    }

    /**
     * Get the {@link org.json.JSONObject} representation of the public display name overrides. Returns
     * a JSON Object with user specified override parameters
     *
     * @return  Returns the {@link org.json.JSONObject} representation of the public display name
     *      overrides.
     */
    @DIDInstrumented
    public JSONObject getDisplayNameJSON() {
        if (hasDisplayName()) {
            try {
                return guest.getJSONObject("displayName");
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Get the entity tag ( {@code etag} ) from the guest object in String format
     *
     * @return Returns etag or NULL if no etag is found
     */

    @DIDInstrumented
    public String getEtag() {
        if (hasEtag()) {
            try {
                return guest.getString(ETAG_KEY);
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
        return null;
    }

    /**
     * Checks if the instance guest object has any data.
     *
     * @return  Returns true if the current guest object is not null or empty
     */

    @DIDInstrumented
    public boolean hasGuest() {
        return !DIDUtils.isNullOrEmpty(guest);
    }

    /**
     * Checks if the guest object contains a guest token
     * <p>Note: simply having a guest token does not mean that the token is valid for use.</p>
     *
     * @return Returns true if the token exists within guest object
     */

    @DIDInstrumented
    public boolean hasToken() {
        return DIDUtils.hasKey(guest, "token");
    }

    /**
     * Checks if the user has a guest profile
     *
     * @return  Returns true if the profile exists within the current guest object
     */

    @DIDInstrumented
    public boolean hasProfile() {
        return DIDUtils.hasKey(guest, "profile");
    }

    /**
     * Checks if the user has a guest public display name.
     *
     * @return  Returns true if the DisplayName exists within the current guest object
     */

    @DIDInstrumented
    public boolean hasDisplayName() {
        return DIDUtils.hasKey(guest, "displayName");
    }

    /**
     * Checks if the s2 exists in the current guest object
     *
     * @return  Returns true if the s2 exists within the current guest object
     */

    @DIDInstrumented
    public boolean hasS2() {
        return DIDUtils.hasKey(guest, S2_COOKIE_KEY);
    }

    /**
     * Checks for entitlement data in the {@code guest} object with a length greater than zero
     *
     * @return  Returns true there are entitlements in the guest object
     */

    @DIDInstrumented
    public boolean hasEntitlements() {
        try {
            // An entitlements key holding an empty array counts as no entitlements. A non-array
            // value is logged and also yields false.
            return (DIDUtils.hasKey(guest, ENTITLEMENTS_KEY) && guest.getJSONArray(ENTITLEMENTS_KEY).length() > 0);
        } catch (JSONException e) {
            DIDLogger.logException(TAG, e);
        }
        return false;
    }

    /**
     * Check if an etag exists
     *
     * @return  Returns true if an etag exists
     */

    @DIDInstrumented
    public boolean hasEtag() {
        return DIDUtils.hasKey(guest, ETAG_KEY);
    }

    /**
     * Check if a user is logged in or not.
     *
     * @return  Returns whether or not the user is logged in.
     */
    @DIDInstrumented
    public boolean isLoggedIn() {
        // Only the presence of the "token" key is checked; an expired token still counts as logged
        // in.
        return hasToken();
    }

    /**
     * Check if guest has full payload for the last received payload.
     *
     * @return Returns true if the last received guest payload was full, false otherwise.
     */
    @DIDInternalElement
    protected boolean isFullPayload() {
        // Compared without regard to case; a missing payload field gives null and so false.
        return hasGuest() && PAYLOAD_TYPE_FULL.equalsIgnoreCase(guest.optString(PAYLOAD_KEY, null));
    }

    /**
     * Checks if a given JSONObject is a valid format
     * to represent a DIDGuest.
     *
     * @param json the JSONObject to test
     * @return true if json is not null, not empty, and
     *          contains a token, otherwise returns false
     */
    @DIDInstrumented
    static boolean validGuestJSON(JSONObject json) {
        // A guest is valid only when non-empty and holding a "token" key. This is why update
        // rejects data with no token unless the merge supplied one.
        return !DIDUtils.isNullOrEmpty(json) && DIDUtils.hasKey(json, "token");
    }
}
