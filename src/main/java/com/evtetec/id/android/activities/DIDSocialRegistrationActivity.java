/*
 * Runs a social sign-in. The activity reads a DIDRequest from its launch intent, builds a provider
 * helper from the request's code, asks that helper for external data, and sends the data to
 * GuestController.loginSocial. A login that returns data with no error, and whose password source
 * is not machine generated, stores the guest data and finishes with RESULT_LOGGED_IN. Every other
 * outcome is packed into new request data and handed to a LightBox activity. Lifecycle calls and
 * activity results are forwarded to the helper, network reachability is watched between onResume
 * and onPause, and timed tracker events wrap each GuestController call.
 */
package com.evtetec.id.android.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.evtetec.id.android.DIDActivityLauncher;
import com.evtetec.id.android.DIDAuthenticatorUtils;
import com.evtetec.id.android.DIDException;
import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDLogger;
import com.evtetec.id.android.DIDReachability;
import com.evtetec.id.android.DIDRequest;
import com.evtetec.id.android.DIDResponse;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDSessionDelegateManager;
import com.evtetec.id.android.DIDUtils;
import com.evtetec.id.android.DIDWebUtils;
import com.evtetec.id.android.R;
import com.evtetec.id.android.annotation.DIDTrace;
import com.evtetec.id.android.constants.DIDResponseCode;
import com.evtetec.id.android.external.DIDExternal;
import com.evtetec.id.android.external.DIDExternalCallback;
import com.evtetec.id.android.external.DIDExternalData;
import com.evtetec.id.android.external.DIDExternalFactory;
import com.evtetec.id.android.guestcontroller.GuestController;
import com.evtetec.id.android.guestcontroller.GuestControllerError;
import com.evtetec.id.android.guestcontroller.GuestControllerResponse;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategy;
import com.evtetec.id.android.localdata.DIDGuestDataStorageStrategyFactory;
import com.evtetec.id.android.localdata.DIDLocalData;
import com.evtetec.id.android.log.DIDEventParams;
import com.evtetec.id.android.log.DIDTracker;
import com.evtetec.id.android.processor.DIDInternalElement;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that retrieves data from an external (social) provider and then invokes Guest Controller to log in
 * with it. When the login can't be completed directly, LightBox is launched to take over.
 */
@DIDInternalElement
public class DIDSocialRegistrationActivity extends FragmentActivity implements DIDReachability.DIDReachabilityListener,
        DIDEventParams {

    private static final String TAG = DIDSocialRegistrationActivity.class.getSimpleName();

    /**
     * Intent extra key under which the caller stores the DIDRequest parcelable that onCreate
     * reads. The key is package-private, so other classes in this package can build the launching
     * intent with it.
     */
    static final String REQUEST_EXTRA_NAME = "com.evtetec.id.android.REQUEST";

    /**
     * Provider helper created from the request code in initExternalLogin. Every lifecycle forward
     * checks it for null because the factory can return null.
     */
    private DIDExternal mDIDExternal;
    /**
     * Set only by the helper callback's onExternalData. It stays null until the provider answers,
     * and is read by loginSocial and handleSocialLoginError.
     */
    private DIDExternalData mDIDExternalData;
    private DIDRequest mRequest;
    /**
     * Created in onResume and cleared in onPause, so a non-null value means monitoring is
     * currently registered.
     */
    private DIDReachability didReachability;
    private DIDProgressDisplay progressTracking;
    /**
     * Obtained for the SSO namespace in initExternalLogin. The login callback writes guest and
     * authenticator data into it, and updateGuest receives it.
     */
    private DIDGuestDataStorageStrategy guestDataStorageStrategy;
    private DIDTracker didTracker;

    private static final String PASSWORD_SOURCE_FIELD = "passwordSource";

    /**
     * A login whose response data carries this value in the passwordSource field is not finished
     * directly; it falls through to the LightBox hand-off.
     */
    private static final String PASSWORD_SOURCE_MACHINE_GENERATED = "MACHINE_GENERATED";

    @Override
    @DIDInternalElement
    public void onNetworkReachabilityChange(boolean isReachable) {
        // Either check ends the flow when reachability is lost. One case is this activity still
        // alive with progress on screen; the other is DIDWebUtils.isConnected still reporting a
        // connection. If reachability is lost and neither holds, only the debug line is logged.
        if ((!isReachable && DIDUtils.isContextAlive(this) && progressTracking.isProgressShowing()) ||
                (!isReachable && DIDWebUtils.isConnected(this))) {
            // we've encountered an error due to lack of connectivity.
            DIDLogger.w(TAG, "No network connection available.");
            // we need to exit the workflow altogether.
            final DIDException error = new DIDException(7);
            // The same code is used for the exception and for the response. Going through
            // finishWithResult means the delegate gets the response before the activity closes.
            finishWithResult(new DIDResponse(7, mRequest, error));
        } else {
            DIDLogger.d(TAG, "DIDSocialRegistrationActivity reports that everything's fine on the connection front");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DIDLogger.d(TAG, "DIDSocialRegistrationActivity.onCreate() called");
        super.onCreate(savedInstanceState);
        // The tracker is fetched first because loginSocial and updateGuestMarketing open timed
        // events on it.
        didTracker = DIDTracker.getInstance(this);
        Intent intent = getIntent();

        // The launching intent must carry a DIDRequest under REQUEST_EXTRA_NAME.
        // initExternalLogin, onActivityResult and the login path call methods on mRequest without
        // a null check.
        mRequest = intent.getParcelableExtra(REQUEST_EXTRA_NAME);
        // The progress display must exist before initExternalLogin, which starts it.
        progressTracking = new DIDProgressDisplay(this);
        // The layout is set before the provider flow starts, so the background is on screen while
        // the provider works.
        configureLayout();
        initExternalLogin();
    }

    @Override
    public void onStart() {
        super.onStart();

        DIDLogger.d(TAG, "onStart()");

        if (mDIDExternal != null) {
            mDIDExternal.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The null guard is needed here because onResume only logs the request and does not
        // require one.
        final String requestString = mRequest != null ? mRequest.toString() : null;
        DIDLogger.d(TAG, "onResume() " + requestString);

        if (mDIDExternal != null) {
            mDIDExternal.onResume();
        }

        // Registering on every resume and removing in onPause means reachability callbacks only
        // arrive while the activity is in the foreground.
        startActiveNetworkMonitoring(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mDIDExternal != null) {
            // Lets the provider helper write its own state into the same bundle.
            mDIDExternal.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        DIDLogger.d(TAG, "onPause()");

        if (mDIDExternal != null) {
            mDIDExternal.onPause();
        }

        removeAnyActiveNetworkMonitoring(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        DIDLogger.d(TAG, "onStop()");

        if (mDIDExternal != null) {
            mDIDExternal.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        DIDLogger.d(TAG, "onDestroy()");

        if (mDIDExternal != null) {
            mDIDExternal.onDestroy();
        }
    }

    /**
     * Reuses an existing DIDReachability or creates one, then registers this activity as the
     * listener for the given context.
     */
    private void startActiveNetworkMonitoring(Context context) {
        if (didReachability == null) {
            didReachability = new DIDReachability();
        }
        didReachability.registerContext(context, this);
    }

    /**
     * Unregisters and clears the field, so the next resume builds a fresh instance. A second call
     * does nothing because of the null check.
     */
    private void removeAnyActiveNetworkMonitoring(Context context) {
        if (didReachability != null) {
            didReachability.unregisterContext(context);
            didReachability = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DIDLogger.d(TAG, "Calling DIDSocialRegistrationActivity.onActivityResult()");
        super.onActivityResult(requestCode, resultCode, data);

        // request codes of the Facebook and Google login requests
        switch (mRequest.getRequestCode()) {
            case 768:
                // The handler is chosen by the DIDRequest's own code, not by the requestCode
                // argument, which belongs to whatever activity the provider launched.
                processFacebookLoginRequest(requestCode, resultCode, data);
                break;
            case 769:
                processGoogleLoginRequest(requestCode, resultCode, data);
                break;
            default:
                // Any other request code finishes at once, passing the activity result code
                // straight through as the response code.
                finishWithResult(new DIDResponse(resultCode, mRequest));
        }
    }

    @DIDTrace
    @DIDInternalElement
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first, non-repeated back press prepares the LightBox synchronization, the same
        // step finishWithResult takes. The key event then continues to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().prepareToDisplayNextPage();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Facebook results always go to the helper, which reports through the callback set in
     * initExternalLogin. A cancelled result also finishes this activity directly with
     * RESULT_CANCELED.
     */
    private void processFacebookLoginRequest(int requestCode, int resultCode, Intent data) {
        if (mDIDExternal != null) {
            mDIDExternal.onActivityResult(requestCode, resultCode, data);
        }

        if (resultCode == RESULT_CANCELED) {
            finishWithResult(new DIDResponse(RESULT_CANCELED, mRequest));
        }
    }

    private void processGoogleLoginRequest(int requestCode, int resultCode, Intent data) {
        // 9000 and 9005 are the Google sign-in and error resolution request codes
        if ((requestCode == 9000 ||
                requestCode == 9005) &&
                resultCode == RESULT_OK) {

            // Only OK results for the two sign-in codes reach the helper. Anything else finishes
            // with that result code, for example requestCode 9000 with RESULT_CANCELED.
            if (mDIDExternal != null) {
                mDIDExternal.onActivityResult(requestCode, resultCode, data);
            }

        } else {
            finishWithResult(new DIDResponse(resultCode, mRequest));
        }
    }

    @SuppressWarnings("deprecation")
    private void configureLayout() {

        // apply custom theme style based on status bar setting
        if (DIDSessionConfig.isStatusBarHidden()) {
            // The theme is applied before setContentView, since a theme set after the layout is
            // inflated does not restyle it.
            setTheme(R.style.DisneyIDTheme_NoStatusBar);
        }

        setContentView(R.layout.did_activity_layout);

        ImageView backgroundImageView = (ImageView) findViewById(R.id.did_background);
        // The background bitmap is decoded from resources and tiled only along the X axis.
        final BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), R.drawable.did_background));
        backgroundDrawable.setTileModeX(Shader.TileMode.REPEAT);
        // use setBackground(Drawable) if API 16+ else setBackgroundDrawable(Drawable)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundImageView.setBackground(backgroundDrawable);
        } else {
            backgroundImageView.setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * Prepares the provider helper and requests external data. The result arrives asynchronously
     * through the callback registered below.
     */
    private void initExternalLogin() {
        final String initExternalLoginString = "initExternalLogin()";
        DIDLogger.d(TAG, initExternalLoginString);

        // The strategy is looked up again on each call and replaces the field.
        guestDataStorageStrategy = DIDGuestDataStorageStrategyFactory.getGuestDataStorageStrategy(this,
                DIDSessionConfig.getSSONamespace());

        // When a helper already exists, creation and the permission check are skipped and the flow
        // goes straight to fetching data.
        if (mDIDExternal == null) {
            // Create an external object based on the request.
            mDIDExternal = DIDExternalFactory.createExternal(mRequest.getRequestCode());

            if (mDIDExternal == null) {
                // process failure of retrieving external data.
                finishWithResult(new DIDResponse(-1, mRequest));
                return;
            }

            // The context is set before check() and getExternalData() run on the helper.
            mDIDExternal.setContext(this);

            // Check and request permissions
            boolean hasPermissions = mDIDExternal.check();

            // Without permissions the method returns with no progress shown and no callback
            // registered, so the activity stays open.
            if (!hasPermissions) {
                return;
            }
        }

        progressTracking.startProgress();

        // The callback is registered before getExternalData so the helper has somewhere to report
        // its result.
        mDIDExternal.setCallback(new DIDExternalCallback() {
            @Override
            public void onExternalData(DIDExternalData externalData) {
                final String returningSuccessString = "Successfully retrieved external data, calling loginSocial()";
                DIDLogger.d(TAG, returningSuccessString);
                // The field is stored before loginSocial runs, because loginSocial reads it
                // instead of taking a parameter.
                mDIDExternalData = externalData;
                loginSocial();
            }

            @Override
            public void onCancel() {
                final String returningCancellationString = "Cancelled attempt to retrieve external data";
                DIDLogger.d(TAG, returningCancellationString);
                finishWithResult(new DIDResponse(RESULT_CANCELED, mRequest));
            }

            @Override
            public void onError(DIDException error) {
                final String returningErrorString = "Error trying to retrieve external data";
                DIDLogger.d(TAG, returningErrorString);
                finishWithResult(new DIDResponse(-1, mRequest, error));
            }
        });

        // The data request is issued last, after the progress display and the callback are in
        // place.
        mDIDExternal.getExternalData();
    }

    /**
     * The order matters: the LightBox synchronization is prepared, the response goes to the
     * session delegate manager, then the response code and the original intent become the activity
     * result before finish().
     */
    private void finishWithResult(DIDResponse response) {

        DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().prepareToDisplayNextPage();

        // deliver the result to the caller
        DIDSessionDelegateManager.getInstance().sendResponse(DIDSocialRegistrationActivity.this, response);

        // finish ourselves
        setResult(response.getResponseCode(), getIntent());
        finish();
    }

    /**
     * Sends the provider's login input to GuestController inside a timed tracker event. The
     * outcome either finishes the activity or passes to handleSocialLoginError.
     */
    private void loginSocial() {
        if (mDIDExternalData == null) {
            finishWithResult(new DIDResponse(-1, mRequest));
            return;
        } else {
            progressTracking.startProgress();
        }

        String namespace = null;
        // Maps the provider namespace to a tracker event name, case-insensitively; "am-google"
        // gives "event:login:google". Any other namespace leaves null as the event name.
        if (mDIDExternalData.getNamespace().equalsIgnoreCase("AM-FACEBOOK")) {
            namespace = "event:login:fb";
        } else if (mDIDExternalData.getNamespace().equalsIgnoreCase("AM-GOOGLE")) {
            namespace = "event:login:google";
        }

        // A version string v becomes "socialSdkVersion(v)". A null version stays null and is
        // passed to trackError as is.
        String socialSdkVersion = mDIDExternal.getExternalSDKVersion();
        if (socialSdkVersion != null) {
            socialSdkVersion = String.format("socialSdkVersion(%s)", socialSdkVersion);
        }

        // The correlation id names the timed event, and its tracker context supplies the
        // session-id map sent with the login request.
        String timedEventName = didTracker.correlationIdForNewTimedEvent(namespace, false);
        Map<String, String> logOptions = didTracker.getTrackerContext(timedEventName).getCurrentSessionIdsAndReporting();

        // Existing fingerprint credentials are no longer valid for this guest, so destroy them.
        clearFingerprintCredentials();

        // Final copies let the anonymous listener capture the event id and the version.
        final String tel = timedEventName;
        final String finalSocialSdkVersion = socialSdkVersion;
        GuestController.loginSocial(this, logOptions, mDIDExternalData.getLoginInput(),
                new GuestController.GuestControllerListener() {
                    @Override
                    public void onResponse(GuestControllerResponse response) {
                        DIDLogger.d(TAG, "about to handle onResponse() callback for call to GuestController's loginSocial()");
                        String didErrorCode = null;
                        String keyCategory = null;
                        // Success starts as true and turns false only through isSuccess on an
                        // error response or a non-marketing error.
                        boolean success = true;
                        try {
                            if (response.hasError()) {
                                didErrorCode = response.getErrorCodes();
                                success = response.isSuccess();
                                keyCategory = response.getError().getKeyCategory();
                            }

                            if (response.hasData() && !response.hasError()) {
                                guestDataStorageStrategy.setGuestData(response.getData().toString());
                                guestDataStorageStrategy.setData(DIDSocialRegistrationActivity.this, DIDAuthenticatorUtils.createAuthenticatorData());
                                DIDLightBoxInteractionLifecycle.getInstance().getLightBoxSynchronization().handleSocialSynchronization();
                                updateGuestProfileWithMarketingData();
                                // optString returns an empty string when the field is missing, so
                                // a missing passwordSource counts as not machine generated and
                                // finishes logged in.
                                if (!PASSWORD_SOURCE_MACHINE_GENERATED.equals(response.getData().optString(PASSWORD_SOURCE_FIELD))) {
                                    // Password source isn't machine generated
                                    finishWithResult(new DIDResponse(DIDResponseCode.RESULT_LOGGED_IN, mRequest));
                                    return;
                                }
                            }

                            if (response.hasError() && response.getError().hasErrors()) {
                                // Check if all errors are of type PPU_MARKETING
                                boolean onlyMarketingErrors = true;
                                // One code other than PPU_MARKETING clears the flag. For example,
                                // codes [PPU_MARKETING, X] are not marketing-only.
                                for (GuestControllerResponse.GCError gcError : response.getError().getErrors()) {
                                    if (!"PPU_MARKETING".equals(gcError.getCode())) {
                                        onlyMarketingErrors = false;
                                        break;
                                    }
                                }

                                // Marketing-only errors still count as a login: the guest is
                                // updated from the response data, stored, and reported to the
                                // delegate without finishing, and the marketing update is sent.
                                // The flow then still reaches the LightBox hand-off.
                                if (onlyMarketingErrors) {
                                    try {
                                        DIDGuest.getInstance().update(response.getData());
                                    } catch (DIDGuest.GuestException e) {
                                        DIDLogger.logException(TAG, e);
                                    }
                                    // The guest JSON is stored even when the update above threw,
                                    // because that exception is only logged.
                                    guestDataStorageStrategy.setGuestData(DIDGuest.getInstance().getGuestJSON().toString());

                                    DIDResponse loggedInResponse = new DIDResponse(DIDResponseCode.RESULT_LOGGED_IN, mRequest);
                                    DIDSessionDelegateManager.getInstance().sendResponse(DIDSocialRegistrationActivity.this, loggedInResponse);

                                    updateGuestProfileWithMarketingData();
                                } else {
                                    success = false;
                                }
                            }

                            // let LightBox take over the rest of the flow
                            handleSocialLoginError(response.getRaw(), response.getStatusCode(), response.getHeaders());
                        } catch (Exception e) {
                            // Any exception is logged and swallowed. The finally block still
                            // records the event.
                            DIDLogger.logException(TAG, e);
                        } finally {
                            // The finally block records error details and the outcome exactly once
                            // per response, whichever branch ran.
                            didTracker.trackError(tel, didErrorCode, keyCategory, finalSocialSdkVersion);
                            didTracker.logTimedEvent(tel, success);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DIDLogger.d(TAG, "about to handle onErrorResponse() callback for call to GuestController's loginSocial()");
                        String didErrorCode = null;
                        String keyCategory = null;
                        boolean success = false;
                        try {
                            // There are three cases. A GuestControllerError with a response
                            // replays that response. A plain network error passes only its status
                            // and headers. Anything else uses HTTP 400 with no body or headers.
                            if (error instanceof GuestControllerError && ((GuestControllerError) error).getResponse() != null) {
                                GuestControllerError gcError = (GuestControllerError) error;
                                if (gcError.getResponse() != null && gcError.getResponse().hasError()) {
                                    didErrorCode = gcError.getResponse().getErrorCodes();
                                    success = gcError.getResponse().isSuccess();
                                    if (gcError.getResponse().getError() != null) {
                                        keyCategory = gcError.getResponse().getError().getKeyCategory();
                                    }
                                }

                                // The key category stays null when the wrapped response carries no
                                // error object.
                                DIDLogger.d(TAG, "The social login error's key category: " + keyCategory);
                                // When the network error is an error from GuestController itself,
                                // a user signup error has come back and needs to be handled by LightBox.
                                handleSocialLoginError(gcError.getResponse().getRaw(), gcError.getResponse().getStatusCode(), gcError.getResponse().getHeaders());
                            } else if (error != null && error.networkResponse != null) {
                                // was a network problem when sending to Controller, get the code and headers directly
                                handleSocialLoginError(null, error.networkResponse.statusCode, error.networkResponse.headers);
                            } else {
                                // no network response available, so create a minimal request
                                handleSocialLoginError(null, HttpURLConnection.HTTP_BAD_REQUEST, null);
                            }
                        } catch (Exception e) {
                            DIDLogger.logException(TAG, e);
                        } finally {
                            didTracker.trackError(tel, didErrorCode, keyCategory, finalSocialSdkVersion);
                            didTracker.logTimedEvent(tel, success);
                        }
                    }
                });
    }

    /**
     * Clears any fingerprint credentials that we have saved, so that old
     * credentials aren't used with a different guest.
     */
    private void clearFingerprintCredentials() {
        final DIDGuestDataStorageStrategy guestDataStorageStrategy = DIDGuestDataStorageStrategyFactory
                .getGuestDataStorageStrategy(this,
                        DIDSessionConfig.getSSONamespace());

        guestDataStorageStrategy.clearData(DIDLocalData.getDataWithKeys("username", "password"));
    }

    /**
     * Utility method that will update a known guest's marketing data if that information was
     * provided to us in the original request.
     */
    private void updateGuestProfileWithMarketingData() {
        // Runs only when the request data is non-empty and has a "marketing" key. Only that key is
        // copied, so {"marketing":m,"x":1} sends {"marketing":m}.
        if (!DIDUtils.isNullOrEmpty(mRequest.getRequestData())) {
            try {
                JSONObject jsonObject = new JSONObject(mRequest.getRequestData());
                // Check and capture opt in flag for marketing
                if (DIDUtils.hasKey(jsonObject, "marketing")) {
                    JSONObject requestData = new JSONObject();
                    requestData.put("marketing", jsonObject.get("marketing"));

                    // The result is set before the update, so if the update's error path calls
                    // finish(), the caller receives RESULT_LOGGED_IN.
                    setResult(DIDResponseCode.RESULT_LOGGED_IN, this.getIntent());
                    updateGuestMarketing(requestData);
                }
            } catch (JSONException e) {
                DIDLogger.logException(TAG, e);
            }
        }
    }

    /**
     * Builds new request data from the login result and the external data, stores it in the
     * request and launches LightBox with it.
     *
     * @param response The raw JSON response of the login attempt, if any.
     * @param httpStatusCode The HTTP status code of the login attempt.
     * @param httpHeaders The HTTP headers of the login attempt, if any.
     */
    private void handleSocialLoginError(JSONObject response, int httpStatusCode, Map<String, String> httpHeaders) {

        // Progress is stopped because LightBox takes over the screen.
        progressTracking.stopProgress();

        final String handleSocialLoginErrorString = "handleSocialLoginError called()";
        DIDLogger.d(TAG, handleSocialLoginErrorString);

        JSONObject errorData = new JSONObject();

        try {
            // org.json removes a key when its value is null, so a null response leaves "response"
            // out of errorData entirely.
            errorData.put("response", response);
            errorData.put("status", httpStatusCode);
            if (httpHeaders != null) {
                JSONObject jsonHeaders = new JSONObject(httpHeaders);
                errorData.put("headers", jsonHeaders);
            }

            JSONObject userProfileData = new JSONObject();

            // Check if legalAssertions were passed in to replay to new guest creation flow
            if (!DIDUtils.isNullOrEmpty(mRequest.getRequestData())) {
                JSONObject jsonRequest = new JSONObject(mRequest.getRequestData());
                if (DIDUtils.hasKey(jsonRequest, "legalAssertions")) {
                    userProfileData.put("legalAssertions", jsonRequest.get("legalAssertions"));
                }

                // Check if opt in flag for marketing was passed in to replay to new guest creation flow
                if (DIDUtils.hasKey(jsonRequest, "marketing")) {
                    userProfileData.put("marketing", jsonRequest.get("marketing"));
                }
            }

            // Check and capture profile
            userProfileData.put("profile", mDIDExternalData.getProfileJSON());

            // Add user profile to request
            errorData.put("userProfile", userProfileData);

            errorData.put("namespace", mDIDExternalData.getNamespace());

            // Update errorData with the external data gathered from the social provider
            errorData.put("externalToken", mDIDExternalData.getExternalToken());
            errorData.put("externalId", mDIDExternalData.getExternalId());
            // The top-level externalDisplayName is filled from the email, while the namespace
            // entry below uses the display name.
            errorData.put("externalDisplayName", mDIDExternalData.getEmail());

            JSONObject externalData = new JSONObject();
            externalData.put("externalId", mDIDExternalData.getExternalId());
            externalData.put("externalDisplayName", mDIDExternalData.getDisplayName());
            externalData.put("externalToken", mDIDExternalData.getExternalToken());

            // Provider details are also nested under the namespace itself, for example under the
            // "AM-FACEBOOK" key.
            errorData.put(mDIDExternalData.getNamespace(), externalData);

            // A JSONException anywhere in this block skips the remaining puts. errorData as built
            // so far still becomes the request data.
            JSONObject didRequestJson = new JSONObject(mRequest.getRequestData());
            if (didRequestJson.has("optionalConfigs")) {
                errorData.put("optionalConfigs", didRequestJson.get("optionalConfigs"));
            } else {
                DIDLogger.e(TAG, "PANIC: optionalConfigs missing: " + didRequestJson);
            }

            // log a copy without the external tokens
            JSONObject loggableData = new JSONObject(errorData.toString());
            loggableData.remove("externalToken");
            loggableData.remove(mDIDExternalData.getNamespace());
            DIDLogger.v(TAG, "requestData: " + loggableData);
        } catch (JSONException e) {
            // For debugging, log the exception.
            DIDLogger.logException(TAG, e);
        }

        // Store the error data as the new requestData.
        mRequest.setRequestData(errorData.toString());

        // The launch is posted to the UI thread. This activity is hidden but not finished while
        // LightBox runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                final String runLightBoxString = "Handling a social registration error. Need to open up an instance of LightBox!";
                DIDLogger.d(TAG, runLightBoxString);

                DIDSocialRegistrationActivity.this.setVisible(false);

                // We are launching this LightBox activity with the intent of having LightBox take
                // the user through new guest created flow
                DIDActivityLauncher didActivityLauncher = new DIDActivityLauncher(DIDLightBoxActivity.class);

                // mRequest now carries errorData as its request data, which is what LightBox
                // receives.
                didActivityLauncher.attemptLaunch(DIDSocialRegistrationActivity.this, mRequest);
            }
        });
    }

    /**
     * Passes marketing update data on to the guest controller api.
     *
     * @param marketing The data containing the new marketing opt-in state used for the request.
     */
    private void updateGuestMarketing(final JSONObject marketing) {

        // Progress is shown for the update. Only the error path below ends the activity.
        progressTracking.startProgress();

        // The update is tracked as its own timed event, separate from the login event.
        final String tel = didTracker.correlationIdForNewTimedEvent("event:update:guest", false);
        Map<String, String> map = didTracker.getTrackerContext(tel).getCurrentSessionIdsAndReporting();

        // Only the marketing JSON is sent as the update body, together with the storage strategy
        // for the guest data.
        GuestController.updateGuest(this, map, marketing.toString(),
                guestDataStorageStrategy,
                new GuestController.GuestControllerListener() {

                    @Override
                    public void onResponse(GuestControllerResponse response) {
                        String errorCode = null;
                        String keyCategory = null;
                        boolean success = response.isSuccess();
                        // Error code and key category are collected only when the response has
                        // both data and an error. Success comes straight from isSuccess.
                        if (response.hasData() && response.hasError()) {
                            errorCode = response.getErrorCodes();
                            if (response.getError() != null) {
                                keyCategory = response.getError().getKeyCategory();
                            }
                        }

                        didTracker.trackError(tel, errorCode, keyCategory, null);
                        didTracker.logTimedEvent(tel, success);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorCode = null;
                        String keyCategory = null;
                        boolean success = false;
                        if (error instanceof GuestControllerError) {
                            GuestControllerError gcError = (GuestControllerError) error;
                            if (gcError.getResponse() != null && gcError.getResponse().hasError()) {
                                success = gcError.getResponse().isSuccess();
                                errorCode = gcError.getResponse().getErrorCodes();
                                if (gcError.getResponse().getError() != null) {
                                    keyCategory = gcError.getResponse().getError().getKeyCategory();
                                }
                            }
                        }

                        didTracker.trackError(tel, errorCode, keyCategory, null);
                        didTracker.logTimedEvent(tel, success);
                        // The error path finishes the activity. The result is whatever was set
                        // last, which is RESULT_LOGGED_IN after
                        // updateGuestProfileWithMarketingData.
                        finish();
                    }
                });
    }
}
