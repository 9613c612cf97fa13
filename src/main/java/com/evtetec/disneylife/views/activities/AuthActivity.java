/*
 * Authentication screen that gates sign-in and sign-up on the in-app billing state and on Google
 * Play services, and starts Google social sign-in or sign-up. While _iabFlowInProgress is set,
 * showSignIn and showSignUp do nothing. Sign-up goes on only when Play services report success and
 * the _iab client is initialized. Otherwise an error dialog is shown and a matching error key is
 * posted to the server log. Activity results go to the base class first and then to _iab.
 */
package com.evtetec.disneylife.views.activities;

import android.content.Intent;

import com.evtetec.disneylife.R;
import com.evtetec.disneylife.managers.GoogleSocialManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.SocialManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class AuthActivity extends AuthActivityBase implements INavActivity {

    private final String TAG = AuthActivity.class.getSimpleName();

    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    @Override
    public String getActivityName() {
        return TAG;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        _iab.handleOnActivityResult(requestCode, resultCode, data);
    }

    public void showSignIn() {
        if (_iabFlowInProgress) return;
        super.showSignIn();
    }

    public void showSignUp() {
        if (_iabFlowInProgress) return;

        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();

        int errorCode = availability.isGooglePlayServicesAvailable(this);

        // Account problems and an uninitialized _iab client share the no-Google-account message
        // and log key. An outdated Play services version and every other status each get their own
        // dialog text and key.
        switch (errorCode) {
            case ConnectionResult.SUCCESS: {
                if (!_iab.isClientInitialized()) {
                    showNoGoogleAccountError();

                    horizonApp.getHttpClient().postErrorLog("goo_iap_google_play_login_error", "");
                } else {
                    super.showSignUp();
                }
                break;
            }
            case ConnectionResult.SIGN_IN_FAILED:
            case ConnectionResult.SIGN_IN_REQUIRED:
            case ConnectionResult.INVALID_ACCOUNT: {
                showNoGoogleAccountError();

                horizonApp.getHttpClient().postErrorLog("goo_iap_google_play_login_error", "");
                break;
            }
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: {
                showErrorDialog(MessageHelper.getLocalizedString(getString(R.string.iapErrorTitle)),MessageHelper.getLocalizedString(getString(R.string.iapUpgradeRequired)));

                horizonApp.getHttpClient().postErrorLog("goo_iap_google_play_update_error", "");
                break;
            }
            default: {
                showErrorDialog(MessageHelper.getLocalizedString(getString(R.string.iapErrorTitle)),MessageHelper.getLocalizedString(getString(R.string.iapGoogleplayUnavailable)));

                horizonApp.getHttpClient().postErrorLog("goo_iap_google_play_unavailable_error", "");
                break;
            }
        }
    }

    public void doGoogleSignIn() {
        // The manager is created on first use and reused by sign-in and sign-up; the social type
        // is set before the flow starts.
        if (_googleSocialManager == null) {
            _googleSocialManager = new GoogleSocialManager(this);
        }

        _socialType = SocialManager.SocialType.Google;
        doSignIn(_googleSocialManager);
    }

    public void doGoogleSignUp() {
        if (_googleSocialManager == null) {
            _googleSocialManager = new GoogleSocialManager(this);
        }

        _socialType = SocialManager.SocialType.Google;
        checkInRegionBeforeSignUp(_googleSocialManager, false);
    }

    public void checkPreviousIncompleteSubscriptions(final IncompleteSubscriptionsListener isl){
        // Reports success at once, without any check, so the caller goes straight to its next
        // step.
        isl.onSubscriptionsOk();
    }

}
