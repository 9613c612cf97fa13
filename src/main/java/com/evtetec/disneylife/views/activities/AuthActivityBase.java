/*
 * Hosts every sign-in, sign-up and profile screen in one fragment container, and picks the first
 * screen from the launch intent. A normal launch refreshes the API token and then either starts
 * the guest-status check for a signed-in user or shows the welcome screen. A launch with
 * FROM_GUEST_STATUS set shows profile select and goes straight into OneId sign-in or sign-up.
 * Social sign-up checks the in-region config first, then runs a SocialManager flow; its result
 * leads either to handleSignInResults or to in-app billing, whose outcome comes back through
 * _iabListener. The flows share _socialType, _iabGuest, the two in-progress flags and
 * _currentFrag, and subclasses supply the Google flows and the incomplete-subscription check.
 */
package com.evtetec.disneylife.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.evtetec.disneylife.R;
import com.evtetec.disneylife.framework.NavigationHelperBase;
import com.evtetec.disneylife.interfaces.IGlobalMessagesCallback;
import com.evtetec.disneylife.interfaces.IHelpNavigator;
import com.evtetec.disneylife.interfaces.ISocialListener;
import com.evtetec.disneylife.managers.ConfigManager;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.ConnectionManager.ConnectionState;
import com.evtetec.disneylife.managers.CsgManager;
import com.evtetec.disneylife.managers.DownloadEventManager;
import com.evtetec.disneylife.managers.FacebookManager;
import com.evtetec.disneylife.managers.GoogleSocialManager;
import com.evtetec.disneylife.managers.GuestStatusManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.managers.InteractionManager;
import com.evtetec.disneylife.managers.MessageHelper;
import com.evtetec.disneylife.managers.NavigationManager;
import com.evtetec.disneylife.managers.OneIdManager;
import com.evtetec.disneylife.managers.SocialManager;
import com.evtetec.disneylife.managers.SocialManager.SocialType;
import com.evtetec.disneylife.managers.analytics.CTOPageIdSource;
import com.evtetec.disneylife.managers.analytics.OmniturePageNames;
import com.evtetec.disneylife.managers.authentication.ApiToken;
import com.evtetec.disneylife.managers.authentication.InAppBilling;
import com.evtetec.disneylife.managers.authentication.InAppBillingBase;
import com.evtetec.disneylife.rendering.RenderingHelper;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.views.controls.modals.DownloadsRegionModal;
import com.evtetec.disneylife.views.controls.modals.GlobeSignUpModal;
import com.evtetec.disneylife.views.controls.modals.LowEndDeviceModal;
import com.evtetec.disneylife.views.controls.modals.NotEligibleModal;
import com.evtetec.disneylife.views.controls.modals.SignInEmailExistsPromptModal;
import com.evtetec.disneylife.views.controls.modals.SignUpEmailExistsPromptModal;
import com.evtetec.disneylife.views.fragments.BaseAuthFragment;
import com.evtetec.disneylife.views.fragments.BaseFragment;
import com.evtetec.disneylife.views.fragments.DisneyDialog;
import com.evtetec.disneylife.views.fragments.LocaleSelectorFragment;
import com.evtetec.disneylife.views.fragments.SocialSignUpWelcomeFragment;
import com.evtetec.disneylife.views.fragments.WebviewFragment;
import com.evtetec.disneylife.views.fragments.WelcomeFragment;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentAlbum;
import com.evtetec.disneylife.views.fragments.downloads.DownloadFragmentShow;
import com.evtetec.disneylife.views.fragments.downloads.DownloadOverviewFragment;
import com.evtetec.disneylife.views.fragments.profile.AvatarSelectFragment;
import com.evtetec.disneylife.views.fragments.profile.PasscodeFragment;
import com.evtetec.disneylife.views.fragments.profile.ProfileCreateFragment;
import com.evtetec.disneylife.views.fragments.profile.ProfileOnboardingFragment;
import com.evtetec.disneylife.views.fragments.profile.ProfileSelectFragment;
import com.evtetec.disneylife.views.fragments.profile.SocialSignInFragment;
import com.evtetec.horizonhttp.datamodel.GraphQlError;
import com.evtetec.horizonhttp.datamodel.GraphQlErrorCode;
import com.evtetec.horizonhttp.datamodel.GuestStatusResponseModel;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.TosResponseModel;
import com.evtetec.horizonhttp.datamodel.UpdateTosResponseModel;
import com.evtetec.horizonhttp.datamodel.account.LinkAccountRequestModel;
import com.evtetec.horizonhttp.datamodel.config.ConfigInRegion;
import com.evtetec.horizonhttp.datamodel.config.ConfigResponseModel;
import com.evtetec.horizonhttp.datamodel.config.LocalizedButton;
import com.evtetec.horizonhttp.datamodel.config.LocalizedData;
import com.evtetec.horizonhttp.datamodel.config.LocalizedMessage;
import com.evtetec.horizonhttp.datamodel.config.OldConfig;
import com.evtetec.horizonhttp.datamodel.profile.Avatar;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.datamodel.session.PaymentSessionTokenModel;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;
import com.evtetec.horizonhttp.datamodel.session.SocialSignUpRequestModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;

import java.util.ArrayList;
import java.util.List;

/**
 * The overridden callbacks near the end (onStartSignIn, onStartSignUp, handleGuestStatus,
 * showGlobalMessage) let outside code start a OneId flow or route the user to profile select.
 */
public abstract class AuthActivityBase extends BaseAnalyticsActivity implements INavActivity, IHelpNavigator, IGlobalMessagesCallback {
   /**
    * The class literal is fixed, so this is "AuthActivityBase" even in a subclass; getActivityName
    * returns it and doOneIdSignUp passes it to analytics as the page name.
    */
   private final String TAG = AuthActivityBase.class.getSimpleName();
   /**
    * Set just before each flow starts and read later in its callbacks for analytics, error titles
    * and IAB error tracking; doSignUp and _iabListener.onError call name() on it, so it must be
    * set before either runs.
    */
   protected SocialType _socialType;
   protected InAppBilling _iab;
   /**
    * Comes from the FROM_GUEST_STATUS intent extra. When true, a finished or cancelled flow closes
    * this activity instead of moving on to another screen, and back press skips all fragment
    * handling.
    */
   protected boolean _linkAccountFlowInProgress;
   // Social Variables
   protected GoogleSocialManager _googleSocialManager;
   protected FacebookManager _facebookManager;
   protected OneIdManager _oneIdManager;

   /**
    * Guest from the latest sign-in or sign-up. showSocialWelcomeScreen reads its email after
    * billing succeeds, and _iabListener.onError clears it.
    */
   protected SocialGuestModel _iabGuest;

   /**
    * Only ever cleared in this class. While it is true, navigateToTOS and navigateToCookiesPolicy
    * do nothing.
    */
   protected boolean _iabFlowInProgress;
   /**
    * Field initialisers run at construction, before onCreate, so the app singleton and its
    * preferences are ready for every lifecycle method.
    */
   protected HorizonAppBase horizonApp = HorizonAppBase.getInstance();

   protected HorizonPreferences  _prefs = horizonApp.getPreferences();

   // Current Fragment for back Stack management
   private BaseFragment _currentFrag;

   @Override
   protected void onNewIntent(Intent intent){
      super.onNewIntent(intent);
      setIntent(intent);
      Uri data = intent.getData();
      if (data != null) {
         horizonApp.doDeepLink = true;
         horizonApp.deepLinkData = data;
      }
   }

   @Override
   public String getActivityName(){ return TAG; }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // _iabListener is declared further down, but instance field initialisers run before
      // onCreate, so the listener handed to billing here is never null.
      _iab = new InAppBilling(this, _iabListener);

      setContentView(R.layout.activity_auth);
      horizonApp.setupStatusBarView(this);

      RelativeLayout fragmentContainer = (RelativeLayout) findViewById(R.id.fragmentContainer);
      // Top padding equal to the status bar height keeps fragment content below the status bar
      // area that setupStatusBarView prepares.
      fragmentContainer.setPadding(0, horizonApp.getStatusBarHeight(), 0, 0);

      // If FLOW is missing it reads -1, and neither branch below runs, so only the profile select
      // screen is shown. FLOW 0 passes alreadyRegisteredUser as true.
      _linkAccountFlowInProgress = getIntent().getBooleanExtra("FROM_GUEST_STATUS", false);
      if (_linkAccountFlowInProgress){
         showProfileSelect(false);

         // FLOW 1 starts sign in, FLOW 0 starts sign up
         if (getIntent().getIntExtra("FLOW", -1) == 1)
            doOneIdSignIn();
         else if (getIntent().getIntExtra("FLOW", -1) == 0)
            doOneIdSignUp(true, false);
      } else {
         // Normal entry: the token refresh in onLoad chooses the first screen asynchronously,
         // while the low-end device modal is checked straight away.
         onLoad();
         setupLowEndDeviceModal();
      }
   }

   @Override
   protected void onRestart() {
      super.onRestart();
      // The reload is skipped when isInDownloads or isInPlayers reports true, so coming back to
      // those screens does not replace them with welcome or profile select.
      if (!isInDownloads() && !isInPlayers()) {
         onLoad();
      }
   }

   /**
    * Refreshes the API token and routes on isSignedIn. On refresh failure nothing happens: no
    * screen is shown and the spinner is not touched. Called from onCreate, onRestart, onOnline,
    * tryRefresh and a back press on the last stacked fragment.
    */
   private void onLoad() {
      _authManager.refreshApiToken(new ApiToken.ApiTokenListener() {
         @Override
         public void onApiTokenRefreshSuccess(String type) {
            if (_authManager.isSignedIn()) {
               // for all the logged in people...
               startLoggedInState();
            }
            else {
               // not signed in, show welcome
               showWelcome(false);
            }
         }

         @Override
         public void onApiTokenRefreshFailure() { }
      });
   }

   /**
    * Both outcomes end the same way. Success seeds GuestStatusManager with the linked providers,
    * an error seeds it with null, and then checkGuestStatus runs with this activity as its
    * callback.
    */
   private void startLoggedInState() {
      // the payment session token carries the linked authentication providers
      CsgManager.getInstance(this).getPaymentSessionToken(new CsgManager.PaymentSessionTokenListener() {
         @Override
         public void onSuccess(PaymentSessionTokenModel sessionTokenModel) {
            GuestStatusManager.init(horizonApp, sessionTokenModel.getLinkedAuthenticationProviders());
            GuestStatusManager.getInstance(horizonApp).checkGuestStatus(AuthActivityBase.this);
         }

         @Override
         public void onError(HorizonHttpError httpError) {
            GuestStatusManager.init(horizonApp, null);
            GuestStatusManager.getInstance(horizonApp).checkGuestStatus(AuthActivityBase.this);
         }
      });
   }

   /**
    * Requests the TOS
    */
   private void requireTosAcceptance() {
      horizonApp.getHttpClient().getTos(
              new Response.Listener<TosResponseModel>() {
                 @Override
                 public void onResponse(TosResponseModel response) {
                 }
              }, new Response.Listener<HorizonHttpError>() {
                 @Override
                 public void onResponse(HorizonHttpError error) {
                 }
              });
   }

   private void acceptTos(String tosNode) {
      horizonApp.getHttpClient().updateTos(
              tosNode,
              new Response.Listener<UpdateTosResponseModel>() {
                 @Override
                 public void onResponse(UpdateTosResponseModel response) {
                 }
              }, new Response.Listener<HorizonHttpError>() {
                 @Override
                 public void onResponse(HorizonHttpError error) {
                 }
              });
   }

   @Override
   protected void onResume(){
      super.onResume();
      // Only the OFFLINE_MANUAL state forces the downloads screen here. That replaces whatever
      // fragment is current, stops the interaction timer through onOffline and takes down any
      // spinner left from an interrupted request.
      hideKeyboard();

      if (_oneIdManager != null) _oneIdManager.handleOnResume();

      if( ConnectionManager.getConnectionState() == ConnectionState.OFFLINE_MANUAL ){
         showDownloads();
         onOffline();
         hideProgressIndicator();
      }
   }

   @Override
   protected void onPause(){
      super.onPause();
   }

   @Override
   protected void onDestroy(){
      // Managers and the billing helper are released before super.onDestroy, while the activity is
      // still fully alive.
      if( _oneIdManager != null ){
         _oneIdManager.handleOnDestroy();
      }

      if (_iab != null) {
         _iab.handleOnDestroy();
      }

      DownloadEventManager.unregisterDownloadStatusReceiver();

      super.onDestroy();

   }

   @Override
   public void onBackPressed(){

      // The order matters. The spinner is hidden and the press tracked first, then the link flow,
      // the current fragment, the offline exit dialog and finally stack navigation each get a
      // chance in turn, and the first one that handles the press returns.
      hideProgressIndicator();

      _analyticsManager.trackBackPressed();

      if( _linkAccountFlowInProgress ) { super.onBackPressed(); return; }

      if( _currentFrag != null && _currentFrag.handleBackPressed() ){
         return; // handled by backFrag
      }

      // When offline, any screen other than a downloaded show or album offers to exit instead of
      // navigating back.
      if( !ConnectionManager.isOnline() &&
          !(NavigationManager.getCurrentFragment() instanceof DownloadFragmentShow) &&
          !(NavigationManager.getCurrentFragment() instanceof DownloadFragmentAlbum)        ){
         showExitDialog();
      }else{
         // back press on the last fragment reloads instead of leaving
         if( NavigationManager.getFragmentStackCount() == 1 ){
            onLoad();
         }else {
            super.onBackPressed();
         }
         // FragmentActivity's back press pops the back stack immediately, so this lookup sees the
         // fragment now on screen. In the onLoad branch the reload is asynchronous, so it finds
         // the old fragment. Only a BaseAuthFragment is kept, so other fragments are never asked
         // to handle back.
         Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
         if( fragment instanceof BaseAuthFragment ){
            _currentFrag = (BaseAuthFragment)fragment;
         }else {
            _currentFrag = null;
         }
      }
   }

   public void setupLowEndDeviceModal() {
      // Shown only when RenderingHelper.isHudl() is true; nothing is stored, and the modal handles
      // itself.
      if (RenderingHelper.isHudl()) {
         LowEndDeviceModal modal = LowEndDeviceModal.newInstance();
         modal.show();
      }
   }

   /**
    *
    * Show Avatar Selection
    *
    */
   public void showAvatarSelect(AvatarSelectFragment.SelectedAvatarListener listener ){
      AvatarSelectFragment frag = new AvatarSelectFragment();
      // The listener is attached before the transaction so a selection made in the fragment
      // reaches the caller. The "avatarSelect" tag puts the fragment on the back stack.
      frag.addSelectedAvatarListener(listener);
      showFragment(frag, "avatarSelect", true);
   }

   /**
    *
    * Backstack Functions
    *
    */

   public void clearFragmentBackstack() {
      try {
         // A null name with POP_BACK_STACK_INCLUSIVE pops every entry at once.
         // popBackStackImmediate throws IllegalStateException once state is saved; any such
         // exception is logged and the stack is left as it was.
         getSupportFragmentManager().popBackStackImmediate(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }
      catch (Exception e) {
         Log.e(TAG, "clearFragmentBackstack error", e);
      }
   }

   /**
    *
    * Welcome Fragment
    *
    */

   public void showWelcome(boolean animate){
      WelcomeFragment welcome = new WelcomeFragment();
      // A null title keeps welcome off the back stack, so it replaces whatever is in the container
      // without adding a back step.
      showFragment(welcome, null, animate);

   }

   /**
    *
    * Sign In
    *
    */
   public void showSignIn(){
      showFragment(new SocialSignInFragment(), "socialsignin", true);

      _analyticsManager.trackBeginUserFlowSignIn();
   }


   /**
    *
    * Sign Up
    *
    */
   public void showSignUp(){
      showProgressIndicator();
      // Sign-up needs a successful config that says the user is in region. For the
      // "disney_life_ph" product a chooser modal comes first; any other product goes straight to
      // OneId sign-up, and doOneIdSignUp then runs the region check a second time.
      checkConfigInRegionAndProceed(new ConfigInRegionListener() {
         @Override
         public void onSuccess() {
            hideProgressIndicator();

            // product based validation
            switch (horizonApp.getProduct()) {
               case "disney_life_ph":
                  showGlobeSignUpModal();
                  break;

               default:
                  doOneIdSignUp(false, false);
                  break;
            }
         }
         @Override
         public void onError() {
            hideProgressIndicator();
            showDownloadsRegionModal();
         }
      });
   }

   /**
    * "Log in" opens the social sign-in screen, "continue" starts OneId sign-up, and close only
    * dismisses.
    */
   private void showGlobeSignUpModal() {
      GlobeSignUpModal modal = new GlobeSignUpModal();
      modal.setListener(new GlobeSignUpModal.OnModalInteractionListener() {
         @Override
         public void onLogInSelected() {
            showSignIn();
         }
         @Override
         public void onContinueSelected() {
            doOneIdSignUp(false, false);
         }
         @Override
         public void onCloseSelected() {}
      });
      modal.show();
   }

   /**
    *
    * Disney Social Sign In Functions
    *
    */
   public void doOneIdSignIn(){
      // OneId goes through doSwitchableSignIn because its manager may report a sign-up flow on
      // success, which sends the guest to billing instead of the normal sign-in path.
      if (_oneIdManager == null){
         _oneIdManager = new OneIdManager(AuthActivityBase.this, false);
      }
      _socialType = SocialType.OneId;
      doSwitchableSignIn(_oneIdManager);
   }

   public void doFacebookSignIn(){
      if (_facebookManager == null){
         _facebookManager = new FacebookManager(this);
      }
      _socialType = SocialType.Facebook;

      // Facebook uses the plain sign-in flow, in which every success goes to handleSignInResults.
      doSignIn(_facebookManager);
   }

   public abstract void doGoogleSignIn();

   /**
    *
    * Disney Social Sign Up Functions
    *
    */

   public abstract void doGoogleSignUp();

   /**
    * doNotAvailableCall only matters when the OneIdManager is first created. Later calls reuse the
    * existing manager, whatever flag it was built with. alreadyRegisteredUser is passed on to
    * doSignUp as registeredUser.
    */
   public void doOneIdSignUp(boolean alreadyRegisteredUser, boolean doNotAvailableCall){
      // Analytics
      horizonApp.getAnalyticsManager().trackFragmentPageNav(OmniturePageNames.SIGNUP, TAG, CTOPageIdSource.OneIdLogin, "not-set", TAG, ModuleContentType.Unknown.getName());
      horizonApp.getAnalyticsManager().logData("OneID Signup Button Click");

      _analyticsManager.trackBeginUserFlowSignUp();

      if (_oneIdManager == null){
         _oneIdManager = new OneIdManager(AuthActivityBase.this, doNotAvailableCall);
      }
      _socialType = SocialType.OneId;
      checkInRegionBeforeSignUp(_oneIdManager, alreadyRegisteredUser);
   }

   public void doFacebookSignUp(){
      if (_facebookManager == null){
         _facebookManager = new FacebookManager(AuthActivityBase.this);
      }
      _socialType = SocialType.Facebook;
      checkInRegionBeforeSignUp(_facebookManager, false);
   }

   // for switchable auths
   protected void doSwitchableSignIn(final SocialManager socialManager) {
      // On failure the spinner is hidden, the error is shown and the IAB flag is reset. On cancel
      // in the link flow the activity closes, and in any other flow the user stays on the current
      // screen.
      showProgressIndicator();

      _analyticsManager.trackSocialSignInAndUp(_socialType, false, horizonApp.getCountry());

      socialManager.startSignInFlow(new ISocialListener() {
         @Override
         public void onSocialSuccess(SocialGuestModel socialGuest) {
            // A OneId sign-in that turned into a new registration is treated like a sign-up:
            // account creation is tracked and billing starts for the guest.
            if (socialManager.isSignUpFlow()) {
               _analyticsManager.trackSocialSignUpAccountCreate();
               startIabForGuest(socialGuest);
            }
            else {
               handleSignInResults(socialGuest);
            }
         }

         @Override
         public void onLinkAccount(SocialSignUpRequestModel linkAccountModel) {

         }

         @Override
         public void onSocialFailure(SocialType socialType, GraphQlError graphQlError) {
            hideProgressIndicator();
            showSocialAccountFailure(socialType, graphQlError);
            _iabFlowInProgress = false;
         }

         @Override
         public void onCancel() {
            hideProgressIndicator();
            if (_linkAccountFlowInProgress) {
               finish();
            }
         }
      });
   }

   /**
    * The callers set _socialType before calling, and it must be set because name() is read at
    * once. The spinner shown here stays up until a callback or the billing flow hides it.
    */
   protected void doSignUp(final SocialManager socialManager, final boolean registeredUser) {
      showProgressIndicator();

      // ACT: Signup Start w/Social Type
      _analyticsManager.trackSignUpStart(_socialType.name());

      socialManager.startSignUpFlow(new ISocialListener() {
         @Override
         public void onSocialSuccess(SocialGuestModel guestModel) {
            // ACT-ADB: Social and SignUp Start
            _analyticsManager.trackSocialSignInAndUp(_socialType, true,  horizonApp.getCountry());
            // Analytics: social sign-up
            _analyticsManager.trackSocialSignUpAccountCreate();

            // Example: status "active" goes to handleSignInResults and from there to profile
            // select. Any other status, such as "expired", skips that path and starts billing for
            // the guest straight away.
            if( guestModel.getSubscriptionStatus().equals("active")){
               handleSignInResults(guestModel);
            }else{
               startIabForGuest(guestModel);
            }
         }

         @Override
         public void onSocialFailure(SocialType socialType, GraphQlError graphQlError) {
            hideKeyboard();
            hideProgressIndicator();
            showSocialAccountFailure(socialType, graphQlError);
            _iabFlowInProgress = false;

            // A failure without GraphQL details is still logged, with a fixed placeholder in place
            // of the message.
            String gqlErrorString = graphQlError != null ? graphQlError.getMessage() : "no graphql error message" ;
            trackSocialSignupError(socialType.name(), gqlErrorString );

         }

         @Override
         public void onCancel() {
            hideProgressIndicator();
            if (_linkAccountFlowInProgress) {
               finish();
            }
         }

         @Override
         public void onLinkAccount(SocialSignUpRequestModel linkAccountModel) {
            // The social provider asked for the new social identity to be linked to the current
            // session's account.
            linkAccount(linkAccountModel);
         }
      });
   }

   private void linkAccount(SocialSignUpRequestModel linkAccountModel) {
      // Combines the current session's guest id and session token with the swid and access token
      // returned by the social provider.
      LinkAccountRequestModel requestModel = new LinkAccountRequestModel(
              _authManager.getGuestId(),
              linkAccountModel.getSwid(),
              _authManager.getSessionToken(),
              linkAccountModel.getAccessToken());

      horizonApp.getHttpClient().linkAccount(requestModel, new Response.Listener<LinkAccountRequestModel.Response>() {
         @Override
         public void onResponse(LinkAccountRequestModel.Response response) {
            horizonApp.getAnalyticsManager().trackIgnoreMigrateLoginSuccess();

            // Only a false status during a link flow closes the activity silently. A true status,
            // or any status outside a link flow, shows the localized dialog below.
            if((!response.getStatus()) && _linkAccountFlowInProgress) {
               finish();
            }
            else {
               LocalizedMessage message = MessageHelper.getLocalizedMessage(AuthActivityBase.this.getString(R.string.social_signup_removal_pop_up));
               List<LocalizedButton> buttons = message.getButtons();
               ArrayList<LocalizedData> data = message.getData();
               // Only the first data entry is used, for both body text and image. Buttons are
               // optional: with one button, the second label and its listener are both null.
               LocalizedData bodyData = data != null && message.getData().size() > 0?message.getData().get(0):null;

               showDisneyCustomizedDialog(message.getTitle(), (bodyData != null)?bodyData.getText():null,
                       ((buttons != null) && buttons.size() > 0)?buttons.get(0).getLabel():null,
                       ((buttons != null) && buttons.size() > 1)?buttons.get(1).getLabel(): null,
                       (bodyData != null)?bodyData.getImage():null, ((buttons != null) && buttons.size() > 0)?new DisneyDialog.DialogClickListener() {
                          @Override
                          public void onClick(DisneyDialog dialog, boolean cancelled) {
                             // First button: takes the spinner down, dismisses the dialog and,
                             // during a link flow, closes the activity.
                             hideProgressIndicator();
                             dialog.dismiss();
                             if (_linkAccountFlowInProgress) {
                                finish();
                             }
                          }
                       }:null, ((buttons != null) && buttons.size() > 1)?new DisneyDialog.DialogClickListener() {
                          @Override
                          public void onClick(DisneyDialog dialog, boolean cancelled) {
                             dialog.dismiss();
                             // Second button: a null status always takes handleGuestStatus's else
                             // branch, so profile select opens without a config reload.
                             handleGuestStatus(null);
                          }
                       }:null, true, new DialogInterface.OnCancelListener() {
                          @Override
                          public void onCancel(DialogInterface dialog) { }
                       });
            }
         }
      }, new Response.Listener<HorizonHttpError>() {
         @Override
         public void onResponse(HorizonHttpError error) {
            // A failed link request leaves the current screen in place and hands the error to the
            // app-wide handler.
            hideProgressIndicator();
            horizonApp.handleGlobalError(error);
         }
      });
   }

   // ACT: Social Signup failure
   protected void trackSocialSignupError(String accountType, String errorMsg){
      _analyticsManager.logData("Social Signup Failure for: "+accountType+" error: "+errorMsg);
   }

   /**
    * The session is updated from the guest before billing starts, and the guest is kept so the
    * welcome screen can show its email after a purchase. Billing starts only once the subclass
    * calls onSubscriptionsOk; its outcome arrives through _iabListener.
    */
   protected void startIabForGuest(final SocialGuestModel guest) {
      showProgressIndicator();
      _authManager.processSessionUpdateFromSignIn(guest);
      _iabGuest = guest;

      checkPreviousIncompleteSubscriptions(new IncompleteSubscriptionsListener() {
         @Override
         public void onSubscriptionsOk() {
            _iab.startIabForGuest(guest);
         }
      });
   }

   /**
    *
    * Disney Social Sign In/Up Controller
    *
    */
   protected void checkInRegionBeforeSignUp(final SocialManager socialManager, final boolean registeredUser) {
      // The spinner is not hidden on success because doSignUp shows it again and its callbacks
      // take it down.
      showProgressIndicator();
      checkConfigInRegionAndProceed(new ConfigInRegionListener() {
         @Override
         public void onSuccess() {
            doSignUp(socialManager, registeredUser);
         }
         @Override
         public void onError() {
            hideProgressIndicator();
            showDownloadsRegionModal();
         }
      });
   }

   /**
    * Only a successful response with inRegion true calls onSuccess. inRegion false, a success with
    * errors and an HTTP error all call onError. The spinner is left to the callers.
    */
   private void checkConfigInRegionAndProceed(final ConfigInRegionListener listener) {
      _configManager.getInRegionFromConfig(new ConfigManager.ConfigInRegionListener() {
         @Override
         public void onConfigSuccess(ConfigInRegion configInRegion) {
            if (configInRegion.getInRegion()) {
               listener.onSuccess();
            }
            else {
               listener.onError();
            }
         }
         @Override
         public void onConfigSuccessButError(ConfigInRegion configInRegion) {
            listener.onError();
         }
         @Override
         public void onConfigError(HorizonHttpError error) {
            listener.onError();
         }
      });
   }

   protected void doSignIn( final SocialManager socialManager ){
      // Every success goes to handleSignInResults and every failure to the shared error display. A
      // cancel during a link flow closes the activity.
      showProgressIndicator();
      _analyticsManager.trackSocialSignInAndUp(_socialType, false, horizonApp.getCountry());

      socialManager.startSignInFlow(new ISocialListener() {

         @Override
         public void onSocialSuccess(SocialGuestModel guestModel) {
            handleSignInResults(guestModel);
         }

         @Override
         public void onLinkAccount(SocialSignUpRequestModel linkAccountModel) {

         }

         @Override
         public void onSocialFailure(SocialType socialType, GraphQlError graphQlError) {
            hideProgressIndicator();
            handleSignInFailure( socialType, graphQlError );
         }

         @Override
         public void onCancel() {
            hideProgressIndicator();
            if (_linkAccountFlowInProgress) {
               finish();
            }
         }
      });
   }

   /**
    * The session and the stored guest are updated first, and the IAB flag is cleared. If the
    * guest's available product differs from the stored one, the product and account type are
    * updated and the config is fetched again before the subscription check. A failed config fetch
    * never calls the listener, so the check does not run.
    */
   protected void handleSignInResults( final SocialGuestModel signInGuest ){
      _authManager.processSessionUpdateFromSignIn(signInGuest);
      _iabGuest = signInGuest;
      _iabFlowInProgress = false;

      if(!signInGuest.getAvailableProduct().equals(_authManager.getAvailableProduct())) {
         _authManager.processAvailableProduct(signInGuest.getAvailableProduct());
         _authManager.processAccountTypeUpdate(signInGuest.getAccountType());

         regetConfig( false, new AuthConfigListener() {
            @Override
            public void onSuccess(OldConfig config) {
               checkSubscriptionStatus(signInGuest);
            }
         });
      }
      else {
         checkSubscriptionStatus(signInGuest);
      }
   }

   /**
    * Check to see whether subscription status is expired, incomplete or good
    *
    * @param signInGuest
    */
   private void checkSubscriptionStatus(final SocialGuestModel signInGuest) {
      // Literal-first equals keeps a null status out of the expired branch: null counts as a valid
      // subscription.
      String subscriptionStatus = signInGuest.getSubscriptionStatus();

      // Example: "incomplete" leads to the resubscribe dialog. "active" leads to profile select,
      // or to finish() during a link flow.
      if("expired".equals(subscriptionStatus) || "incomplete".equals(subscriptionStatus)) {
         handleExpiredOrIncompleteAccount(signInGuest);
      }
      else {
         if( _linkAccountFlowInProgress ){
            finish();
         }else {
            GuestStatusManager.getInstance(horizonApp).checkGuestStatus(this);
            showProfileSelect(true);
         }
      }

      // These analytics fire on every path, including the expired branch, before its dialog
      // appears.
      _analyticsManager.logData("signin success");
      horizonApp.getAnalyticsManager().trackAccountLogin();
   }

   private void regetConfig( boolean force, final AuthConfigListener listener ){
      // Only onOldConfigSuccess calls the listener; an old-config failure takes the spinner down
      // and ends the chain.
      _configManager.getConfig(force, new ConfigManager.ConfigListener() {
         @Override
         public void onOldConfigSuccess(OldConfig oldConfig) {
            listener.onSuccess( oldConfig );
         }

         @Override
         public void onOldConfigError(HorizonHttpError error) {
            hideProgressIndicator();
            horizonApp.handleGlobalError(error);
         }

         @Override
         public void onOldConfigSuccessButError(OldConfig oldConfig) {
            hideProgressIndicator();
         }

         @Override
         public void onConfigSuccess(ConfigResponseModel configResponse) {

         }

         @Override
         public void onConfigSuccessButError(ConfigResponseModel config) {

         }

         @Override
         public void onConfigError(HorizonHttpError error) {

         }
      });
   }

   /**
    * Single-method callback for regetConfig, called with the old config only when that fetch fully
    * succeeds.
    */
   public interface AuthConfigListener{
      public void onSuccess( OldConfig oldConfig );
   }

   /**
    * The resubscribe dialog appears only after the subclass clears earlier incomplete
    * subscriptions. Its one button cancels the dialog and restarts billing for the same guest, and
    * there is no second action.
    */
   protected void handleExpiredOrIncompleteAccount(final SocialGuestModel guest) {
      checkPreviousIncompleteSubscriptions(new IncompleteSubscriptionsListener() {

         @Override
         public void onSubscriptionsOk() {
            hideProgressIndicator();

            showAlertDialog(null, null,
                    MessageHelper.getLocalizedString(getString(R.string.iapExpiredSubscriptionTitle)),
                    MessageHelper.getLocalizedString(getString(R.string.iapExpiredSubscription)),
                    MessageHelper.getLocalizedString(getString(R.string.cclResubscribe)),
                    new DialogInterface.OnClickListener() {

                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                          dialog.cancel();
                          startIabForGuest(guest);
                       }

                    },
                    null,
                    null, false, null);
         }
      });
      // This runs at once, before the subscription check has called back.
      _analyticsManager.logData("handleExpiredOrIncompleteAccount");
   }

   // update tokens on activation
   protected void updateCsgTokens(){
      CsgManager.getInstance(this).getPaymentSessionToken(new CsgManager.PaymentSessionTokenListener() {
         @Override
         public void onSuccess(PaymentSessionTokenModel sesModel) {

         }

         @Override
         public void onError(HorizonHttpError httpError) {
         }
      });
   }

   private void handleSignInFailure( SocialType socialType, GraphQlError graphQlError) {
      showSocialAccountFailure(socialType, graphQlError);
   }

   /**
    * A null error becomes UNKNOWN and falls to the default branch with a null message, which shows
    * the generic platform error. Each of the three known codes gets its own modal instead of an
    * error dialog.
    */
   protected void showSocialAccountFailure(SocialType socialType, GraphQlError graphQlError) {

      GraphQlErrorCode errorCode = graphQlError != null ? graphQlError.getErrorCodeNumber() : GraphQlErrorCode.UNKNOWN;
      String errorMsg = graphQlError != null ? graphQlError.getMessage() : null;

      switch (errorCode) {
         case GUEST_NOT_OLD_ENOUGH:
            NotEligibleModal modal = new NotEligibleModal();
            modal.show();
            break;
         case GUEST_EMAIL_EXISTS:
            SignUpEmailExistsPromptModal signUpEmailPrompt = SignUpEmailExistsPromptModal.newInstance(new SignUpEmailExistsPromptModal.SignUpEmailExistsPromptListener() {
            });
            signUpEmailPrompt.show();
            break;
         case GUEST_LOGIN_NOT_FOUND:
            SignInEmailExistsPromptModal signInEmailPrompt = SignInEmailExistsPromptModal.newInstance(new SignInEmailExistsPromptModal.SignInEmailExistsPromptListener() {
            });
            signInEmailPrompt.show();
            break;
         default: { // Handle Unknown code
            showSocialGeneralError(socialType, errorMsg);
         }
      }
   }


   protected void showSocialGeneralError(SocialType socialType, String errorMsg) {
      // The Google title is the default, so a Google flow, or any type other than OneId and
      // Facebook, gets it. Example: Facebook with a null message shows the Facebook title and the
      // localized "platform not available" text.
      int titleId = R.string.googleErrorTitle;
      if (socialType == SocialType.OneId) {
         titleId = R.string.oneidErrorTitle;
      } else if (socialType == SocialType.Facebook) {
         titleId = R.string.facebookErrorTitle;
      }

      String title = MessageHelper.getLocalizedString(getString(titleId));
      String dialogErrorString = MessageHelper.getLocalizedString(getString(R.string.socialPlatformNotAvailable));

      if (errorMsg != null) dialogErrorString = errorMsg;

      showErrorDialog(title, dialogErrorString);
      // Analytics gets the server message, or the resource string passed through getString without
      // MessageHelper localization.
      _analyticsManager.logData(errorMsg == null ? getString(R.string.socialPlatformNotAvailable) : errorMsg);
   }

   /**
    *
    * Disney Social On Activity Result
    *
    */

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Only the Google and Facebook managers receive activity results here. OneId is driven
      // through handleOnResume in onResume instead.
      super.onActivityResult(requestCode, resultCode, data);

      if( _googleSocialManager != null ){
         _googleSocialManager.handleActivityResult(requestCode, resultCode, data);
      }
      if( _facebookManager != null ){
         _facebookManager.handleActivityResult(requestCode, resultCode, data);
      }
   }

   /**
    *
    * Profile Select
    *
    */
   public void showProfileSelect(boolean animate) {
      ProfileSelectFragment profileSelect = new ProfileSelectFragment();
      showFragment(profileSelect, "profileSelect", animate);
   }

   /**
    *
    * Profile Create
    *
    */
   public void showCreateProfile(boolean clearBackstack) {
      if( clearBackstack ){
         // Despite the parameter name, this pops only the top back-stack entry. The pop and the
         // replace below are both queued, so the pop runs first.
         backToPreviousFragment();
      }

      ProfileCreateFragment profileCreate = new ProfileCreateFragment();
      showFragment(profileCreate, "profileCreate", true);

      _analyticsManager.trackProfileCreatePage();
      _analyticsManager.trackBeginUserFlowProfileCreation();
   }


   /**
    *
    * Downloads
    *
    */
   @Override
   public void showDownloads(){
      showFragment(new DownloadOverviewFragment(), "downloads", true);
   }


   /**
    *
    * Social Sign In
    *
    */
   protected void showSocialWelcomeScreen(){
      // Reached only from _iabListener.onSuccess, after startIabForGuest has stored _iabGuest,
      // which must not be null here.
      SocialSignUpWelcomeFragment welcome = new SocialSignUpWelcomeFragment();
      welcome.initWithGuestData(_iabGuest.getEmail(), _socialType);
      showFragment(welcome, "socialsignupwelcome", true);
   }


   /**
    *
    * Error recovery
    *
    */
   public void restartAuthFlow(){
      // The stack is cleared before welcome is shown, and welcome is not stacked, so back cannot
      // return into the failed flow.
      hideProgressIndicator();
      clearFragmentBackstack();
      showWelcome(false);
   }


   /**
    *
    * PassCode
    *
    */
   @Override
   public PasscodeFragment showPasscode(ProfileModel profile, boolean isAuthentication, PasscodeFragment.PasscodeListener listener) {
      PasscodeFragment passcode = new PasscodeFragment();
      // The fragment is returned so the caller can keep working with the passcode screen it
      // opened.
      passcode.init(profile, isAuthentication, listener);
      showFragment(passcode, "profilePassCode", true);
      return passcode;
   }

   /**
    *
    * ProfileOnboarding
    *
    */

   public void showProfileOnboarding(ProfileModel profile, Avatar avatar){
      ProfileOnboardingFragment onboard = new ProfileOnboardingFragment();
      onboard.setProfile(profile, avatar);
      showFragment(onboard, "profileOnboarding", true);
   }



   /**
    *
    * Main Activity
    *
    */
   public void navigateToMain() {
      // finish() removes this activity so back from the main screen does not return to
      // authentication.
      NavigationHelperBase.navigateToMainActivity(this);
      finish();
   }


   /**
    *
    * Back navigation
    *
    */
   public void backToPreviousFragment() {
      // popBackStack is asynchronous and removes one entry; the change takes effect after the
      // current call returns.
      getSupportFragmentManager().popBackStack();
   }


   /**
    *
    * Show Fragment
    *
    */
   protected void showFragment(BaseFragment frag, String title, boolean animate){
      // The fragment replaces the container's contents. A non-null title is used both as the tag
      // and as the back-stack name, and a null title leaves the screen off the stack, as
      // showWelcome does. commitAllowingStateLoss lets async callbacks navigate after
      // onSaveInstanceState without throwing. _currentFrag is set at once, though the commit runs
      // later.
      FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
      if( animate )trans.setTransition(android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
      trans.replace(R.id.fragmentContainer, frag, title);
      if( title != null )trans.addToBackStack(title);
      trans.commitAllowingStateLoss();
      _currentFrag = frag;
   }


   /**
    *
    * Web Module
    *
    */
   public WebviewFragment showWebview(String url, String title) {
      WebviewFragment fragment = new WebviewFragment();
      fragment.setUrl(url, title);
      // The URL is also the back-stack name, so a null URL from the config leaves the web page off
      // the back stack.
      showFragment(fragment, url, true);
      return fragment;
   }

   // Web Module Interface & methods

   public void navigateToPrivacyPolicy(){
      // If the config or its pages are missing, the exception is logged and no page opens. The
      // same holds for every navigateTo method below.
      try {
         showWebview(horizonApp.getConfig().getPages().getPrivacyPolicy(), MessageHelper.getLocalizedString(getString(R.string.privacyPolicy)));
      } catch (Exception e) {
         Log.e( TAG, "navigateToPrivacyPolicy error", e );
      }
   }

   public void navigateToPrivacyNotice(){
      try {
         showWebview(horizonApp.getConfig().getPages().getPrivacyNotice(), MessageHelper.getLocalizedString(getString(R.string.privacyNotice)));
      } catch (Exception e) {
         Log.e( TAG, "navigateToPrivacyNotice error", e );
      }
   }

   @Override
   public void navigateToHelpPage(){
      try {
         showWebview(horizonApp.getConfig().getPages().getHelp(), MessageHelper.getLocalizedString(getString(R.string.help)));
      } catch (Exception e) {
         Log.e( TAG, "navigateToHelpPage error", e );
      }
   }

   public void navigateToTOS() {
      // Terms and cookie pages are blocked while billing is in progress; privacy and help pages
      // are not.
      if (_iabFlowInProgress) {
         return;
      }
      try {
         showWebview(horizonApp.getConfig().getPages().getTos(), MessageHelper.getLocalizedString(getString(R.string.termsOfUse)));
      } catch (Exception e) {
         Log.e( TAG, "navigateToTOS error", e );
      }
   }

   public void navigateToCookiesPolicy(){
      if (_iabFlowInProgress) return;
      try {
         showWebview(horizonApp.getConfig().getPages().getCookiesPolicy(), MessageHelper.getLocalizedString(getString(R.string.signUpCookiesPolicy)));
      } catch (Exception e) {
         Log.e( TAG, "navigateToCookiesPolicy error", e );
      }
   }


   /**
    *
    * Connection state
    *
    */
   @Override
   public void onOffline() {
      // Going offline only pauses the interaction timer; onResume handles the switch to the
      // downloads screen.
      InteractionManager.getInstance().stopActivityTimer();
   }

   @Override
   public void onOnline(){
      // The timer restarts before the reload, and the base handling runs last. The reload is
      // skipped in downloads and players, as in onRestart.
      InteractionManager.getInstance().resetActivityTimer();

      if (!isInDownloads() && !isInPlayers()) {
         onLoad();
      }

      super.onOnline();
   }

   public void showUnexpectedErrorAndSignout() {
      // Signs out first, then resets the stack to an unstacked welcome screen so no signed-in
      // screen stays reachable by back.
      _authManager.signOut();
      clearFragmentBackstack();
      showWelcome(false);
      hideProgressIndicator();
   }

   protected void showDownloadsRegionModal() {
      // Shown whenever the region check fails. Its downloads choice opens the offline downloads
      // screen, and OK only dismisses.
      DownloadsRegionModal modal = DownloadsRegionModal.newInstance("signup_outside_subscription_region");
      modal.setListener(new DownloadsRegionModal.DownloadsAccessListener() {
         @Override
         public void clickedDownloads() {
            showDownloads();
         }
         @Override
         public void clickedOk() {}
      });
      modal.show();
   }

   @Override
   public void onConnectionChanged( ConnectionState newConnectState ){


   }

   @Override
   public void tryRefresh(){
      // A retry runs the same token-refresh routing as a fresh launch.
      onLoad();
   }

   @Override
   public void handleExpiredToken() {
   }

   // shake opens the locale selector
   @Override
   protected void handleShakeEvent(int count) {
      // The shake count is not read. Each shake adds another entry tagged "localeSelector" to the
      // back stack.
      showFragment(new LocaleSelectorFragment(), "localeSelector", true);
   }

   /**
    *
    * Error dialogs
    *
    */

   protected void showSubscriptionError() {
      // Subscription and purchase errors show identical text; the membership plans error keeps the
      // same title with its own message.
      showErrorDialog(MessageHelper.getLocalizedString(getString(R.string.subscriptionErrorTitle)),
              MessageHelper.getLocalizedString(getString(R.string.subscriptionErrorSubscription)));
   }

   protected void showPurchaseError() {
      showErrorDialog(MessageHelper.getLocalizedString(getString(R.string.subscriptionErrorTitle)),
              MessageHelper.getLocalizedString(getString(R.string.subscriptionErrorSubscription)));
   }

   protected void showNoGoogleAccountError() {
      showErrorDialog(MessageHelper.getLocalizedString(getString(R.string.iapErrorNoGoogleAccountTitle)),
              MessageHelper.getLocalizedString(getString(R.string.iapErrorNoGoogleAccount)));
   }

   protected void showMembershipPlansError() {
      showErrorDialog(MessageHelper.getLocalizedString(getString(R.string.subscriptionErrorTitle)),
              MessageHelper.getLocalizedString(getString(R.string.subscriptionErrorMembership)));
   }

   protected void showAlreadyPurchasedError() {
      showErrorDialog(MessageHelper.getLocalizedString(getString(R.string.alreadyPurchasedErrorTitle)),
              MessageHelper.getLocalizedString(getString(R.string.alreadyPurchasedErrorMessage)));
   }

   /**
    *
    * I|AB Listener
    *
    */
   private InAppBillingBase.IabListener _iabListener = new InAppBillingBase.IabListener() {
      @Override
      public void onSuccess() {
         _iabFlowInProgress = false;
         _analyticsManager.trackSignUpConfirmation(_authManager.getMemberId());
         updateCsgTokens();

         showSocialWelcomeScreen();
         hideProgressIndicator();
      }

      @Override
      public void onExistingActiveSub(){
         _iabFlowInProgress = false;
         showProfileSelect(true);
         hideProgressIndicator();
      }

      @Override
      public void onError(InAppBillingBase.IabError error) {
         _iabFlowInProgress = false;
         // On error the guest is dropped, so a later welcome screen cannot use stale data. The
         // error name is logged against the social type of the flow that started billing.
         _iabGuest = null;

         trackSocialSignupError( _socialType.name(), error.name() );

         switch (error) {
            case MembershipPlansError:
               showMembershipPlansError();
               break;
            case NoGoogleAccountError:
               showNoGoogleAccountError();
               break;
            case PurchaseError:
               showPurchaseError();
               break;
            case SubscriptionError:
               showSubscriptionError();
               break;
            case AlreadyPurchased:
               showAlreadyPurchasedError();
               break;
            // Any error without its own case shows the generic subscription error.
            default:
               showSubscriptionError();
               break;
         }

         hideProgressIndicator();
      }
   };

   /**
    *
    * Incomplete subscription check
    *
    */
   public interface IncompleteSubscriptionsListener {
      public void onSubscriptionsOk();
   }

   public abstract void checkPreviousIncompleteSubscriptions(IncompleteSubscriptionsListener listener);

   /**
    * onSuccess means the config confirmed the user is in region. onError covers both out-of-region
    * and failed config requests.
    */
   public interface ConfigInRegionListener {
      void onSuccess();
      void onError();
   }

   /**
    *
    * Sign in / guest status callbacks
    *
    */

   @Override
   public void onStartSignIn() {
      // Outside requests always start the OneId flow, whichever social provider the user last
      // chose.
      doOneIdSignIn();
   }

   @Override
   public void onStartSignUp(boolean alreadyRegisteredUser, boolean doNotAvailableCall) {
      doOneIdSignUp(alreadyRegisteredUser, doNotAvailableCall);
   }

   @Override
   public void handleGuestStatus(GuestStatusResponseModel statusResponse) {

      // Only a non-null product that differs from the stored one triggers an update and a config
      // reload before profile select. A null response, a null product or the same product opens
      // profile select at once. Unlike handleSignInResults, the account type is not updated here.
      if (statusResponse != null &&
              statusResponse.getGuestAvailableProduct() != null &&
              !statusResponse.getGuestAvailableProduct().equals(_authManager.getAvailableProduct())) {

         _authManager.processAvailableProduct(statusResponse.getGuestAvailableProduct());

         regetConfig(false, new AuthConfigListener() {
            @Override
            public void onSuccess(OldConfig oldConfig) {
               showProfileSelect(false);
            }
         });
      } else {
         showProfileSelect(false);
      }
   }

    /**
     * Handle any global messages
     */
   @Override
   public void showGlobalMessage( GuestStatusResponseModel guestStatus) {
      // Global messages from a guest status response are passed to GuestStatusManager, which gets
      // this activity as its context for showing them.
      GuestStatusManager.getInstance(horizonApp).handleGlobalMessages(guestStatus, this);
   }

}
