package com.evtetec.disneylife.managers;

import android.app.Activity;

import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.session.SocialSignInRequestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import com.evtetec.id.android.DIDException;
import com.evtetec.id.android.DIDGuest;
import com.evtetec.id.android.DIDOptionalConfigs;
import com.evtetec.id.android.DIDProfile;
import com.evtetec.id.android.DIDSession;
import com.evtetec.id.android.DIDSessionConfig;
import com.evtetec.id.android.DIDSessionDelegate;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * OneIdManager manages the communications with OneId
 */
public class OneIdManager extends SocialManager {

    private static final String TAG = "OneIdManager";

    /**
     * Supplies the config that getSession reads for CSS, language and region.
     */
    private HorizonAppBase _horizonApp = HorizonApp.getInstance();

    private DIDSession _session;
    private DIDGuest _guest;
    private boolean _createOneIdToLinkToSocialAccount = false;
    private boolean _sessionStarted = false;

    /**
     * Ctor that sets the fields
     * @param activity
     */
    public OneIdManager(Activity activity, boolean createOneIdToLinkToSocialAccount) {
        _activity = activity;
        _createOneIdToLinkToSocialAccount = createOneIdToLinkToSocialAccount;
    }


    /**
     * Gets the social type
     * @return SocialType
     */
    @Override
    SocialType getSocialType() {
        return SocialType.OneId;
    }


    /**
     * Handles the onResume call and starts the DIDSession.
     */
    public void handleOnResume() {
        // Keeps repeated onResume calls from starting the session more than once. handleOnDestroy
        // clears the flag so the next resume starts it again.
        if (_sessionStarted) {
            return;
        }

        // Starts the OneId session
        getSession().start();
        _sessionStarted = true;
    }


    /**
     * Handles the onDestroy call and releases the OneId session.
     */
    public void handleOnDestroy() {
        // getSession builds a session if none exists yet, so this call can create one just to stop
        // it.
        getSession().stop();
        _sessionStarted = false;
    }

    /**
     * Show the OneId sign-in screen
     */
    @Override
    void showSignInFlow() {
        getSession().launchLogin();
    }

    /**
     * Shows the OneId sign-up flow.
     */
    @Override
    protected void showSignUpFlow() {
        super.showSignUpFlow();
        getSession().launchRegistration();
    }


    /**
     * Gets the DIDSession
     * @return DIDSession
     */
    private DIDSession getSession() {
        // Built once, on first use. Config values are read only at this point, and the session is
        // bound to the activity that is current then.
        if (_session == null) {
            // The identity SDK reads its settings from the manifest once, before its first session.
            _horizonApp.ensureDIDInitialised();

            // Load configuration on startup for the SWID session
            if (_horizonApp.getConfig() != null) {

                // Override CSS if one was provided by config service
                if (_horizonApp.getConfig().getOneidCss() != null) {
                    DIDSessionConfig.setCssOverrideUrl(_horizonApp.getConfig().getOneidCss());
                }

                // Set language override
                String lang = _horizonApp.getConfig().getLocale();
                // Language is always "en-UK" unless the locale equals "en-ph", ignoring case, in
                // which case it is "en-US". Neither is set when config is null.
                DIDSessionConfig.setLanguagePreference("en-UK");
                if (lang != null && lang.equalsIgnoreCase("en-ph")) {
                    DIDSessionConfig.setLanguagePreference("en-US");
                }
            }

            // Instantiate a session and set the delegate for this activity.
            _session = new DIDSession(HorizonApp.getCurrentActivity(), _sessionDelegate);

            // Create optional config with region
            DIDOptionalConfigs.DIDOptionalConfigsBuilder dc = new DIDOptionalConfigs.DIDOptionalConfigsBuilder();
            // The "source" reporting value is added only when a region is available.
            if(_horizonApp.getConfig() != null && _horizonApp.getConfig().getRegion() != null)
                dc.addReportingValue("source",_horizonApp.getConfig().getRegion());

            _session.setDefaultOptionalConfigs(dc.build());
        }

        return _session;
    }


    /**
     * Gets the OneId DIDGuest
     * @return DIDGuest
     */
    private DIDGuest getGuest() {
        if (_guest == null) {
            // Fetched once and reused for every later profile and token lookup.
            _guest = DIDGuest.getInstance();
        }
        return _guest;
    }

    /**
     * Evaluates whether the calendar proves that the current person is old enough to
     * access this site.
     * @param dob The person's date of birth.
     * @return Returns true if the date passed to this function means the person is old enough,
     *         false if the person is too young.
     */
    private boolean isOldEnough(Calendar dob) {
        // Compares whole years, then month and day of month. Example: today is 9 April 2024 and the
        // birth date is 9 April 2006, so yearDiff=18 and dayDiff=0, which returns true. A birth on 10
        // April gives dayDiff=-1, which returns false.
        Calendar today = new GregorianCalendar();
        int yearDiff = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);
        int dayDiff = (today.get(Calendar.MONTH) - dob.get(Calendar.MONTH)) * 31
                + (today.get(Calendar.DAY_OF_MONTH) - dob.get(Calendar.DAY_OF_MONTH));
        return yearDiff > MIN_AGE || yearDiff == MIN_AGE && dayDiff >= 0;
    }

    /**
     * Session delegate for OneId
     */
    private DIDSessionDelegate _sessionDelegate = new DIDSessionDelegate() {

        /**
         * Handles the onLogin success and associated logic.
         */
        @Override
        public void onLogin() {
            Log.i(TAG, "onLogin");

            //Show progress indicator
            showProgressIndicator();

            // Retrieve profile data.
            DIDGuest guest = getGuest();
            DIDProfile profile = guest.getProfile();

            Calendar dob = null;
            String sDob = guest.getProfile().getDateOfBirth();
            // Expects "YYYY-MM-DD". The month is reduced by one because Calendar months start at
            // zero, so "2000-03-15" becomes 15 March 2000. Non-numeric parts throw
            // NumberFormatException.
            if (sDob != null) {
                String[] parts = sDob.split("-");
                dob = new GregorianCalendar(Integer.parseInt(parts[0]), Integer.parseInt(parts[1])-1, Integer.parseInt(parts[2]));
            }

            // Log in and get a swid on the first time with your credentials
            String swid = profile.getUsername();
            // The swid sent to the server is the token's SWID, which replaces the username.
            swid = guest.getToken().getSWID();

            String accessToken = guest.getToken().getAccessToken();
            // Stays 0 when the profile has no date of birth. Otherwise it is midnight of that date
            // in the device's default time zone, in seconds.
            long dobInSeconds = 0;
            if (dob != null)
              dobInSeconds = (dob.getTimeInMillis()/1000);

            String firstName = profile.getFirstName();
            String lastName = profile.getLastName();
            String email = profile.getEmail();
            String countryCode = _horizonApp.getConfig().getLocale();
            // Gender "1" maps to Male and "2" to Female. Anything else, including null, maps to
            // Unknown.
            String gender = guest.getProfile().getGender() ;

            //Create the sign up
            SocialSignUpRequestModel oneIdSignUp = SocialSignUpRequestModel.createForOneId(
                    firstName,
                    lastName,
                    email,
                    countryCode,
                    dobInSeconds,
                    "1".equals(gender) ? SocialSignUpRequestModel.Gender.Male
                            : "2".equals(gender) ? SocialSignUpRequestModel.Gender.Female
                            : SocialSignUpRequestModel.Gender.Unknown,
                    swid,
                    accessToken);

            // The sign-in path also passes the sign-up model alongside the sign-in request.
            if (!isSignUpFlow()) {

                // Create the sign in request.
                SocialSignInRequestModel oneIdSignIn = SocialSignInRequestModel.createForOneId(
                        swid,
                        accessToken
                );
                doMosaicSignIn(oneIdSignIn, oneIdSignUp);

            } else {
                doMosaicRegister(oneIdSignUp, _createOneIdToLinkToSocialAccount);
            }

        }

        /**
         * Handles the error call by logging out of the session.
         */
        @Override
        public void onError(DIDException error) {
            Log.i(TAG, "onError");
            // Any session error ends the session by logging out.
            getSession().logout();
        }

        /**
         * Gets called if a user has interacted with a modal but not completed an authentication flow
         * necessary to receive authorizations, like account creation
         */
        @Override
        public void onCreate() {
            Log.i(TAG, "onCreate");

            // The user started account creation, so the flow moves off sign-in.
            switchFromSignInFlow();
        }

        /**
         * Gets called if a user was detected as logged out
         * i.e. if they were previously logged in but then log out
         * of another Disney property
         */
        @Override
        public void onLogout() {
            Log.i(TAG, "onLogout");

        }

        /**
         * Once the scenario allowing for "low trust" credentials is determined,
         * this function will be called
         */
        @Override
        public void onLowTrust() {
            Log.i(TAG, "onLowTrust");

        }

        /**
         * Called with the user's opt-ins.
         */
        @Override
        public void onOptIn(String body) {
            Log.d(TAG, "onOptIn");

        }

        /**
         * Called when the user's trust level changes.
         */
        @Override
        public void onReauth() {
            Log.i(TAG, "onReauth");
        }

        /**
         * Called when session variables are refreshed.
         */
        @Override
        public void onRefresh() {
            Log.i(TAG, "onRefresh");
        }

        /**
         * Called when the user has changed some value, like an e-mail address.
         */
        @Override
        public void onUpdate(String body) {
            Log.i(TAG, "onUpdate");
        }

        /**
         * Print to the log.
         */
        @Override
        public void onForceTokenRefreshSuccess() {
            Log.i(TAG, "onForceTokenRefreshSuccess");
        }

        /**
         * Print to the log.
         */
        @Override
        public void onForceTokenRefreshFailure(DIDException e) {
            Log.i(TAG, "onForceTokenRefreshFailure");
        }

        /**
         * Print to the log.
         */
        @Override
        public void onRefreshGuestDataSuccess() {
            Log.i(TAG, "onRefreshGuestDataSuccess");

        }

        /**
         * Print to the log.
         */
        @Override
        public void onRefreshGuestDataFailure(DIDException e) {
            Log.i(TAG, "onRefreshGuestDataFailure");
        }

        /**
         * Same thing as {@code onLogin()} except that the user is blue.
         */
        @Override
        public void onLoginBlueSuccess() {
            Log.d(TAG, "onLoginBlueSuccess");

        }

        /**
         * Print to the log.
         *
         * @param e Error message.
         */
        @Override
        public void onLoginBlueFailure(DIDException e) {
            Log.d(TAG, "onLoginBlueFailure");


        }

        /**
         * This is called when the light box is closed.
         */
        @Override
        public void onClose() {
            // Lets the base manager react to the light box closing before the event is logged.
            onCloseLightBox();

            Log.d(TAG, "onClose");
        }
    };
}
