/*
 * Runs Google sign-in and sign-up for social login on top of the shared flow and error handling in
 * SocialManager. showSignInFlow and showSignUpFlow both launch the Google sign-in activity through
 * a lazily built GoogleApiClient tied to the current activity, and the host activity must forward
 * its onActivityResult to handleActivityResult. handleGoogleSignInResult then shows an age gate to
 * collect a date of birth when signing up. After that, prepareForMosaicSignInOrRegister turns the
 * Google account into a sign-up or sign-in request. Connection failures and unsuccessful results
 * end in handleGeneralError.
 */
package com.evtetec.disneylife.managers;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.modals.SignUpAgeGateModal;
import com.evtetec.horizonhttp.datamodel.GraphQlError;
import com.evtetec.horizonhttp.datamodel.GraphQlErrorCode;
import com.evtetec.horizonhttp.datamodel.session.SocialSignInRequestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/*
Provides a convenient wrapper over the Google OAuth APIs
 */
public class GoogleSocialManager extends SocialManager
        implements GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = GoogleSocialManager.class.getSimpleName();
    private GoogleApiClient _googleApiClient;
    /**
     * Request code that links the startActivityForResult call in doGoogleSignIn to
     * handleActivityResult; both must use the same value.
     */
    private static final int RC_SIGN_IN = 9001;

    public GoogleSocialManager(Activity activity) {
        super();
        // _activity comes from SocialManager, but the Google client and the sign-in intent use
        // HorizonApp.getCurrentActivity() rather than this field.
        this._activity = activity;
    }

    @Override
    SocialType getSocialType() {
        return SocialType.Google;
    }

    // callback from SocialManager (overriding)
    @Override
    public void showSignInFlow() { doGoogleSignIn(); }

    @Override
    protected void showSignUpFlow() {
        // Runs the shared sign-up handling and then starts the same Google sign-in that sign-in
        // uses. The two flows differ only once the result returns, where isSignUpFlow() is
        // checked.
        super.showSignUpFlow();
        doGoogleSignIn();
    }

    // callback from GoogleApiClient.OnconnectionFailedListener
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "GOOGLE SIGN IN CONNECTION FAILED: "
                + connectionResult.getErrorCode() + " - "
                + connectionResult.getErrorMessage());
        // Wraps the Google connection error in a GraphQlError, with the numeric code stored as a
        // string, so it goes through the same error handling as server errors.
        GraphQlError error = new GraphQlError();
        error.setMessage(connectionResult.getErrorMessage());
        error.setErrorCode(Integer.toString(connectionResult.getErrorCode()));
        handleGeneralError(error);
    }

    // onActivityResult from Sign In Intent callback
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and a cancelled sign-in ends silently, with no progress
        // indicator and no error.
        if (requestCode == RC_SIGN_IN && resultCode != Activity.RESULT_CANCELED) {
            showProgressIndicator();

            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleSignInResult(result);
        }
    }

    private void doGoogleSignIn() {
        GoogleApiClient googleApiClient = getGoogleApiClient();
        // If the sign-in API is already connected, the default account is cleared first so the
        // account chooser is shown again instead of reusing the last account.
        if (googleApiClient.hasConnectedApi(Auth.GOOGLE_SIGN_IN_API)) {
            googleApiClient.clearDefaultAccountAndReconnect();
        }

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        // Launched from the current activity, so that activity's onActivityResult must forward to
        // handleActivityResult for RC_SIGN_IN to be handled.
        HorizonApp.getCurrentActivity().startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    private GoogleApiClient getGoogleApiClient() {
        // initialize the google sign in options
        if (_googleApiClient == null) {
            FragmentActivity activity = HorizonApp.getCurrentActivity();
            // Requests the email and an ID token for the configured server client ID; that ID
            // token is later sent as accessToken.
            GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestIdToken(activity.getString(R.string.googleServerClientId))
                    .build();
            _googleApiClient = new GoogleApiClient.Builder(activity)
                    .enableAutoManage(activity, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                    .build();
        }
        return _googleApiClient;
    }

    private void handleGoogleSignInResult(final GoogleSignInResult result) {
        // Sign-in skips the age gate and passes a date of birth of 0, which the sign-in branch
        // does not use.
        if (isSignUpFlow()) {
            // The indicator is hidden while the age gate waits for the user and shown again once
            // an age is confirmed.
            hideProgressIndicator();
            SignUpAgeGateModal ageGate = SignUpAgeGateModal.newInstance(new SignUpAgeGateModal.SignUpAgeGateModalListener() {
                @Override
                public void onConfirmAge(long dob) {
                    showProgressIndicator();
                    prepareForMosaicSignInOrRegister(result, dob);
                }

                @Override
                public void onNotOldEnough() {
                    GraphQlError error = new GraphQlError();
                    // An underage user ends sign-up with a GUEST_NOT_OLD_ENOUGH error, and no
                    // request is sent.
                    error.setErrorCodeNumber(GraphQlErrorCode.GUEST_NOT_OLD_ENOUGH);
                    handleGeneralError(error);
                }
            });

            ageGate.show();
        }
        else
            prepareForMosaicSignInOrRegister(result, 0);
    }

    private void prepareForMosaicSignInOrRegister(final GoogleSignInResult result, long dob) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            String email = acct.getEmail();
            String firstName = acct.getGivenName();
            String lastName=acct.getFamilyName();
            String accessToken = acct.getIdToken();
            // The gender is a fixed value here and is not read from the Google account.
            SocialSignUpRequestModel.Gender gender = SocialSignUpRequestModel.Gender.Male;

            Log.d(TAG, String.format("Google Sign In: Success %s, %s %s",email,firstName,lastName));

            if (isSignUpFlow()) {
                // Sign-up sends the name and email from the account plus the dob from the age
                // gate, while sign-in below needs only the ID token and passes null as its second
                // argument.
                SocialSignUpRequestModel newUser = SocialSignUpRequestModel.createForGoogle(firstName,lastName, email, "en-GB", dob, gender, accessToken);
                doMosaicRegister(newUser, true);
            } else {
                SocialSignInRequestModel signInUser = SocialSignInRequestModel.createForGoogle(accessToken);
                doMosaicSignIn(signInUser, null);
            }
        } else {
            Log.d(TAG, "GOOGLE SIGN IN FAILED. " + result.getStatus());
            // A failed result passes null, so handleGeneralError gets no specific error to show.
            handleGeneralError(null);
        }

    }
}
