/*
 * Runs a Facebook login and passes the result to SocialManager's sign-in or sign-up handling.
 * doFacebookLogIn clears the overrides, registers this object as the login callback and starts a
 * web-view-only login asking for public_profile and email; the hosting activity must forward its
 * results through handleActivityResult for onSuccess, onCancel or onError to fire. onSuccess
 * stores the access token and fetches the Facebook profile. Sign-in then goes straight to
 * doMosaicSignIn, while sign-up passes an age gate and an email prompt that may fill _dobOverride
 * and _emailOverride before doMosaicRegister is called.
 */
package com.evtetec.disneylife.managers;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.views.controls.modals.SignUpAgeGateModal;
import com.evtetec.disneylife.views.controls.modals.SignUpEmailPromptModal;
import com.evtetec.horizonhttp.datamodel.GraphQlError;
import com.evtetec.horizonhttp.datamodel.GraphQlErrorCode;
import com.evtetec.horizonhttp.datamodel.facebook.FacebookUserModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignInRequestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class FacebookManager extends SocialManager implements FacebookCallback<LoginResult> {

    private static final String TAG = "FacebookManager";

    private HorizonAppBase _horizonApp = HorizonAppBase.getInstance();

    /**
     * Set in onSuccess and read by the sign-in and register steps, all of which run only after a
     * successful login.
     */
    private AccessToken _accessToken;

    private CallbackManager _callbackManager;

    /**
     * 0 means no override; set when the user confirms a birth date in the age gate.
     */
    private long _dobOverride;

    /**
     * Empty until the user enters an email in the prompt shown for profiles that have none.
     */
    private String _emailOverride;

    /**
     * This constructor leaves _activity unset and does not call setLimitEventAndDataUsage; it only
     * logs the app id.
     */
    public FacebookManager() {
        Log.d(TAG, "FacebookManager: app id = " + _horizonApp.getResources().getString(R.string.facebook_app_id));
    }
    public FacebookManager(Activity activity) {
        _activity = activity;

        FacebookSdk.setLimitEventAndDataUsage(_horizonApp.getContext(), true);
    }

    /**
     * Created lazily and reused, because the same CallbackManager must be passed to
     * registerCallback and receive onActivityResult for results to reach this callback.
     */
    private CallbackManager getCallbackManager() {
        if (_callbackManager == null) {
            _callbackManager = CallbackManager.Factory.create();
        }

        return _callbackManager;
    }

    @Override
    public void showSignInFlow() {
        doFacebookLogIn();
    }

    @Override
    protected void showSignUpFlow() {
        super.showSignUpFlow();

        doFacebookLogIn();
    }

    @Override
    SocialType getSocialType() {
        return SocialType.Facebook;
    }

    private void doFacebookLogIn() {
        // The overrides are cleared on every attempt so values from an earlier login cannot leak
        // into this one.
        _dobOverride = 0;

        _emailOverride = "";

        LoginManager loginManager = LoginManager.getInstance();

        loginManager.setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);

        loginManager.registerCallback(getCallbackManager(), this);

        List<String> permissionNeeds = new ArrayList<>();

        permissionNeeds.add("public_profile");
        permissionNeeds.add("email");

        // Uses HorizonApp's current activity rather than _activity.
        loginManager.logInWithReadPermissions(HorizonApp.getCurrentActivity(), permissionNeeds);
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        showProgressIndicator();

        _accessToken = loginResult.getAccessToken();

        _horizonApp.getHttpClient().getFacebookUser(_accessToken.getToken(), new Response.Listener<FacebookUserModel>() {
            @Override
            public void onResponse(FacebookUserModel userModel) {
                prepareForMosaicSignInOrRegister(userModel);
            }

        }, new Response.Listener<HorizonHttpError>() {
            @Override
            public void onResponse(HorizonHttpError horizonHttpError) {
                // Passes the server's error on when the response carries one; otherwise
                // handleGeneralError receives null.
                if (horizonHttpError != null && horizonHttpError.getErrorResponse() != null && horizonHttpError.getErrorResponse().hasErrors()) {
                    handleGeneralError(horizonHttpError.getErrorResponse().getError());
                } else {
                    handleGeneralError(null);
                }
            }
        });
    }

    private void prepareForMosaicSignInOrRegister(FacebookUserModel userModel) {
        userModel.getEmail();

        if (isSignUpFlow()) {
            checkForAgeRequirement(userModel);
        } else {
            doMosaicSignIn(SocialSignInRequestModel.createForFacebook(_accessToken.getUserId(), _accessToken.getToken()), null);
        }
    }
    private void checkForAgeRequirement(final FacebookUserModel userModel) {
        // Profiles with a minimum age below SocialManager's MIN_AGE get the age gate. A confirmed
        // birth date becomes the override and leads on to the email check, while onNotOldEnough
        // reports GUEST_NOT_OLD_ENOUGH.
        if (userModel.getMinAge() < MIN_AGE) {
            hideProgressIndicator();

            SignUpAgeGateModal ageGateModal = SignUpAgeGateModal.newInstance(new SignUpAgeGateModal.SignUpAgeGateModalListener() {

                @Override
                public void onConfirmAge(long dob) {
                    showProgressIndicator();

                    _dobOverride = dob;

                    checkForEmailRequirement(userModel);
                }

                @Override
                public void onNotOldEnough()
                {
                    GraphQlError error = new GraphQlError();

                    error.setErrorCodeNumber(GraphQlErrorCode.GUEST_NOT_OLD_ENOUGH);

                    handleGeneralError(error);
                }

            });

            ageGateModal.show();
        } else {
            checkForEmailRequirement(userModel);
        }
    }

    private void checkForEmailRequirement(final FacebookUserModel userModel) {
        // The prompt appears only when the profile email is empty; the entered address is stored
        // and registration continues from there.
        if (StringUtils.isEmpty(userModel.getEmail())) {
            hideProgressIndicator();

            SignUpEmailPromptModal emailPromptModal = SignUpEmailPromptModal.newInstance(new SignUpEmailPromptModal.SignUpEmailPromptListener() {

                @Override
                public void onConfirmEmail(String email) {
                    showProgressIndicator();

                    _emailOverride = email;

                    prepareForMosaicRegister(userModel);
                }

            });

            emailPromptModal.show();
        } else {
            prepareForMosaicRegister(userModel);
        }
    }

    private void prepareForMosaicRegister(FacebookUserModel userModel) {
        // Facebook's data wins for email: the override is used only when the profile email is
        // empty. For the birth date, a nonzero override wins over the profile birthday.
        String email = StringUtils.isEmpty(userModel.getEmail()) ? _emailOverride : userModel.getEmail();

        String firstName = userModel.getFirstName();

        String lastName = userModel.getLastName();

        long dob = _dobOverride != 0 ? _dobOverride : userModel.getBirthdayAsEpochTime();

        String gender = userModel.getGender();

        // Only the exact lowercase strings "male" and "female" match; anything else, including
        // null or "Male", maps to Unknown.
        SocialSignUpRequestModel.Gender genderEnum =
                "male".equals(gender) ? SocialSignUpRequestModel.Gender.Male
                        : "female".equals(gender) ? SocialSignUpRequestModel.Gender.Female
                        : SocialSignUpRequestModel.Gender.Unknown;

        // The locale is always sent as "en-GB", and the token and user id come from the login
        // stored in onSuccess.
        doMosaicRegister(SocialSignUpRequestModel.createForFacebook(
                firstName, lastName, email, "en-GB", dob, genderEnum,
                _accessToken.getToken(), _accessToken.getUserId()), true);
    }

    @Override
    public void onCancel() {
        // Logging out clears the Facebook access token before the progress indicator is hidden.
        LoginManager.getInstance().logOut();
        hideProgressIndicator();
    }

    @Override
    public void onError(FacebookException e) {
        Log.d(TAG, "onError: " + e.toString());

        e.printStackTrace();

        // Clears the Facebook session and then reports a generic error with no details.
        LoginManager.getInstance().logOut();

        handleGeneralError(null);
    }

    /**
     * Must be called from the hosting activity's onActivityResult, or the login callbacks never
     * fire.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

}
