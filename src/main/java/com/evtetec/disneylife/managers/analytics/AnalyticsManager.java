/*
 * Fans each app event out to a fixed set of analytics backends from one process-wide instance. The
 * constructor builds five backends that share the IAnalyticsSystem lifecycle, plus the CTOManager
 * singleton, and initializes them all with the application object before the instance is
 * published. pause, resume and destroy are lifecycle calls gated by two shared flags; every track
 * method then forwards to its own subset of backends, reshaping its arguments for each one.
 * Callers must go through getInstance, because construction is the only thing that runs init.
 * There is no ordering between track calls beyond the order within each method.
 */
package com.evtetec.disneylife.managers.analytics;

import com.cd.sdk.lib.models.download.DownloadedInfo;
import com.evtetec.disneylife.managers.DownloadManager;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.SocialManager;
import com.evtetec.disneylife.readium.model.Page;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.profile.Profile;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;

import java.util.ArrayList;
import java.util.List;

import sdk.contentdirect.common.message.DownloadStatusBroadcastMessage;

/**
 * Each track method hard-codes which backends receive an event, so adding a backend means editing
 * every method that should reach it, not just the constructor.
 */
public class AnalyticsManager {

    /**
     * Log tag used by destroy and trackDownloadFailed.
     */
    private static final String TAG = "AnalyticsManager";
    /**
     * volatile is what makes the double-checked locking in getInstance correct: a thread that
     * reads a non-null value also sees the fully constructed object, including the backends
     * initialized in its constructor.
     */
    private static volatile AnalyticsManager _instance;

    /**
     * Read during field initialization, before the constructor body runs, so
     * HorizonAppBase.getInstance() must already return the application when the manager is first
     * requested; this same object is passed to every init call.
     */
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    /**
     * Set only as the last step of init, which the constructor runs, so it is true on any instance
     * getInstance returns; it gates pause, resume and destroy.
     */
    private boolean _initialized = false;
    /**
     * Starts false, so a resume before any pause does nothing; pause and resume strictly
     * alternate.
     */
    private boolean _paused = false;

    /**
     * The typed references sit alongside _systems because each backend exposes its own event
     * methods that the shared interface does not have.
     */
    private KochavaAnalytics _kochava;
    private ApteligentAnalytics _apteligent;
    private ComScoreAnalytics _comScore;
    private OmnitureAnalytics _omniture;
    private SwrveAnalytics _swrve;
    /**
     * Package-private and deliberately kept out of _systems, so every lifecycle method calls it
     * separately after the loop over the backends.
     */
    CTOManager _ctoManager;

    /**
     * Used only for the lifecycle fan-out in init, pause and resume; list order is the call order.
     */
    private List<IAnalyticsSystem> _systems = new ArrayList<>();

    /**
     * Lazy, thread-safe singleton; the first caller pays for constructing and initializing every
     * backend on its own thread.
     */
    public static AnalyticsManager getInstance() {

        // Lock-free fast path once the instance exists.
        if (_instance == null) {

            synchronized (AnalyticsManager.class) {

                // Second check under the lock: two threads that both saw null at the first check
                // still create only one instance, since the loser finds it set here.
                if (_instance == null) {

                    _instance = new AnalyticsManager();
                }
            }
        }

        return _instance;
    }

    /**
     * Private, so getInstance is the only way in; order matters because init reads both _systems
     * and _ctoManager.
     */
    private AnalyticsManager() {

        _kochava = new KochavaAnalytics();
        _apteligent = new ApteligentAnalytics();
        _comScore = new ComScoreAnalytics();
        _omniture = new OmnitureAnalytics();
        _swrve = new SwrveAnalytics();




        // This order (Kochava, Apteligent, ComScore, Omniture, Swrve) is the order in which init,
        // pause and resume reach them.
        _systems.add(_kochava);
        _systems.add(_apteligent);
        _systems.add(_comScore);
        _systems.add(_omniture);
        _systems.add(_swrve);

        // Must be assigned before init runs, since init calls initializeCTO on it.
        _ctoManager = CTOManager.getInstance();

        init();
    }

    /**
     * Initializes each backend, then CTO, and marks the manager initialized last, so the flag is
     * only set if every init call returned; an exception here propagates out of the constructor
     * and _instance stays null.
     */
    private void init() {

        HorizonAppBase context = horizonApp;

        for (IAnalyticsSystem system : _systems) {
            system.init(context);
        }

        _ctoManager.initializeCTO(context);

        _initialized = true;
    }

    /**
     * Idempotent: a second pause while already paused is a no-op, so the backends never see two
     * pauses in a row. CTO is told after the backends.
     */
    public void pause() {
        if (!_paused && _initialized) {
            _paused = true;

            for (IAnalyticsSystem system : _systems) {
                system.pause();
            }

            _ctoManager.trackAppPause();
        }
    }

    /**
     * Mirror of pause; it acts only when the previous state change was a pause.
     */
    public void resume() {
        if (_paused && _initialized) {
            _paused = false;

            for (IAnalyticsSystem system : _systems) {
                system.resume();
            }

            _ctoManager.trackAppResume();
        }
    }

    /**
     * Only reports app end to CTO. The backends in _systems are not touched, and neither
     * _initialized nor _instance is reset, so later track calls still forward to the same objects.
     */
    public void destroy() {
        if (!_initialized) {
            return;
        }

        Log.d(TAG, "Destroying Analytics");
        _ctoManager.trackAppEnd();
    }

    /**
     * Converts the content type to its name and delegates; a null pageType throws
     * NullPointerException before any backend is called.
     */
    public void trackPageNav(String pageName, String pageId, CTOPageIdSource pageIdSource, String message, ModuleContentType pageType) {

        this.trackPageNav(pageName, pageId, pageIdSource, message, pageType.getName());
    }

    /**
     * Omniture keys the view by name and message, CTO by id, id source, message and type, and
     * Kochava by id and type; ComScore and Swrve get nothing.
     */
    public void trackPageNav(String pageName, String pageId, CTOPageIdSource pageIdSource, String message, String pageType) {

        _omniture.trackPageNav(pageName, message);
        _ctoManager.trackPageNav(pageId, pageIdSource, message, pageType);
        _kochava.trackPageNav(pageId, pageType);
    }

    /**
     * Unlike trackPageNav, CTO receives comScorePageName where Omniture still receives message, so
     * the two backends can label the same view differently.
     */
    public void trackFragmentPageNav(String pageName, String pageId, CTOPageIdSource pageIdSource, String message, String comScorePageName, String pageType) {
        _omniture.trackPageNav(pageName, message);
        _ctoManager.trackPageNav(pageId, pageIdSource, comScorePageName, pageType);

        // Omniture and CTO have already been called by this point, so a null pageId throws from
        // equalsIgnoreCase after those two events are sent but before Kochava; matching is
        // case-insensitive, so "socialsigninfragment" is also skipped.
        Boolean sendKochavaNav = true;

        // social sign-in/up and the logged-out home page are not reported to Kochava
        if(pageId.equalsIgnoreCase("SocialSignInFragment") || pageId.equalsIgnoreCase("SocialSignUpFragment")
                || pageId.equalsIgnoreCase(CTOPageNames.HOMEPAGE_LOGGEDOUT)) {
            sendKochavaNav = false;
        }

        if(sendKochavaNav == true) {
            _kochava.trackPageNav(pageId, pageType);
        }
    }

    /**
     * Back presses are reported as a menu selection named "back", so CTO, Omniture and Swrve see
     * them like any other menu item.
     */
    public void trackBackPressed() {
        trackMenuNav("back");
    }

    public void trackHelpPageNav() {
        _kochava.trackHelpPageNav();
    }

    public void trackInboxPageNav() {
        _kochava.trackInboxPageNav();
        _swrve.trackInboxPageNav();
    }

    /**
     * Swrve receives the menu choice as a slider item click, not as a menu event.
     */
    public void trackMenuNav(String selectedMenuItem) {
        _ctoManager.trackMenuNav(selectedMenuItem);
        _omniture.trackMenuNav(selectedMenuItem);
        _swrve.trackSliderItemClicked(selectedMenuItem);
    }

    public void trackDeeplinkNav(String deepLinkToUrl) {
        _ctoManager.trackDeeplinkNav(deepLinkToUrl);
        _omniture.trackDeeplinkNav(deepLinkToUrl);
    }

    /**
     * Two separate strings: CTO receives the descriptive message, Swrve only the channel.
     */
    public void trackLiveTvChannelNav(String message, String channel) {
        _ctoManager.trackLiveTvChannelNav(message);
        _swrve.trackLiveTVChannel(channel);
    }

    public void trackSearchNav() {
        _ctoManager.trackSearchNav();
        _omniture.trackSearchNav();
    }

    public void trackSearchOpened() {
        _ctoManager.trackSearchOpened();
    }

    public void trackSearchCleared(String searchVerb) {
        _ctoManager.trackSearchCleared(searchVerb);
        _omniture.trackSearchCleared();
    }

    /**
     * CTO gets only the item id, while Omniture gets the whole item; a null item throws at getId
     * before either backend is called.
     */
    public void trackSearchResultsClick(BaseItemModel item, String verb, int adjustedIndex, int resultsCount) {
        _ctoManager.trackSearchResultsClick(verb, adjustedIndex, item.getId());
        _omniture.trackSearchResultsClick(item, verb, adjustedIndex);
    }

    /**
     * noResults is taken from the caller, not derived from resultCount, so resultCount 0 with
     * noResults false sends nothing to Swrve; the other three backends are always called.
     */
    public void trackSearchResponse(String verb, int resultCount, boolean noResults) {
        _ctoManager.trackSearchResponse(verb, resultCount);
        _kochava.trackSearchResponse(verb);
        _omniture.trackSearchResponse(verb, resultCount);

        if (noResults) {
            _swrve.trackSearchNoResult(verb);
        }
    }

    /**
     * CTO also receives the result count; Kochava receives only the verb.
     */
    public void trackSearchAbandon(String verb, int  searchResultsCount) {
        _ctoManager.trackSearchAbandon(verb, searchResultsCount);
        _kochava.trackSearchAbandon(verb);
    }

    public void trackSearchTriggered(String searchString) {
        _swrve.trackSearchTriggered(searchString);
    }

    /**
     * Resolves the broadcast to DownloadedInfo through DownloadManager; if that returns null, no
     * backend is notified. Swrve gets the content type rendered with String.valueOf and null for
     * its last three arguments.
     */
    public void trackDownloadStart(DownloadStatusBroadcastMessage message, String uniqueUserId) {
        DownloadedInfo info = DownloadManager.getInstance().getDownloadedInfo(message);

        if (info != null) {
            _ctoManager.trackDownloadStart(info);
            _kochava.trackDownloadStart();
            _omniture.trackDownloadStart(info.ProductExternalId, info.ProductName);

            _swrve.trackDownloadedVideo(uniqueUserId, info.ProductName, String.valueOf(info.ContentType), null, null, null);
        }
    }

    public void trackDownloadDeleted(BaseItemModel item) {
        _ctoManager.trackDownloadDeleted(item);
        _omniture.trackDownloadDeleted(item.getId(), item.getName());
    }

    /**
     * There is no null check on info: a null lookup result is passed to CTO, and then dereferenced
     * for Omniture, which throws NullPointerException to the caller.
     */
    public void trackDownloadComplete(DownloadStatusBroadcastMessage message) {
        DownloadedInfo info = DownloadManager.getInstance().getDownloadedInfo(message);
        _ctoManager.trackDownloadComplete(info);
        _omniture.trackDownloadComplete(info.ProductExternalId, info.ProductName);
    }

    /**
     * CTO is told first, from the raw message and outside the try, so its error report does not
     * depend on the lookup. The lookup and the Omniture call are inside the try, so their
     * exceptions are logged rather than propagated, and a null info just returns.
     */
    public void trackDownloadFailed(DownloadStatusBroadcastMessage message) {
        _ctoManager.trackDownloadError(message);

        try {
            DownloadedInfo info = DownloadManager.getInstance().getDownloadedInfo(message);

            if (info == null) {
                return;
            }

            _omniture.trackDownloadFailed(info.ProductExternalId, info.ProductName);
        } catch (Exception e) {
            Log.e(TAG, "trackDownloadError error", e);
        }
    }

    /**
     * CTO only.
     */
    public void trackDownloadPlayAction(BaseItemModel item) {
        _ctoManager.trackDownloadPlayAction(item);
    }

    public void trackDownloadTabSelect(String title) {
        _ctoManager.trackDownloadTabSelect(title);
        _omniture.trackDownloadTabSelect(title);
    }

    /**
     * Kochava receives only the new state and Swrve nothing at all, so Swrve records the same
     * event for both favouriting and unfavouriting.
     */
    public void trackFavouriteToggled(BaseItemModel item, boolean favourited) {
        _ctoManager.trackFavouriteToggled(item, favourited);
        _kochava.trackFavouriteToggled(favourited);
        _omniture.trackFavouriteToggled(favourited, item.getId(), item.getName());
        _swrve.trackFavorite();
    }

    /**
     * Same fan-out as trackFavouriteToggled except that CTO uses its player-specific event;
     * Kochava, Omniture and Swrve cannot tell the two apart.
     */
    public void trackFavouriteToggledFromPlayer(BaseItemModel item, boolean favourited) {
        _ctoManager.trackFavouriteToggledFromPlayer(item, favourited);
        _kochava.trackFavouriteToggled(favourited);
        _omniture.trackFavouriteToggled(favourited, item.getId(), item.getName());
        _swrve.trackFavorite();
    }

    public void trackFavouriteTabSelect(String title) {
        _ctoManager.trackFavouriteTabSelect(title);
        _omniture.trackFavouriteTabSelect(title);
        _swrve.trackFavouriteTabSelect();
    }

    /**
     * Swrve always gets the generic slider action, and an extra TV show details event when the
     * item's content type is Show; other content types produce only the first Swrve event.
     */
    public void trackSliderItemAction(BaseItemModel item, int itemIndex, BaseModuleModel moduleModel) {
        _ctoManager.trackSliderItemAction(item, itemIndex, moduleModel);
        _omniture.trackSliderItemAction(item, itemIndex, moduleModel);
        _swrve.trackSliderItemAction(item);

        if(item.getModuleContentType() == ModuleContentType.Show) {
            _swrve.trackTVShowDetails(item);
        }
    }

    /**
     * EPG overload: only Omniture is told, keyed by module name rather than a module model.
     */
    public void trackSliderItemAction(EpgItemModel item, int itemIndex, String moduleName) {
        _omniture.trackSliderItemAction(item, itemIndex, moduleName);
    }

    /**
     * Swrve receives only the message description; the other three backends receive the whole
     * model.
     */
    public void trackMessageOpen(InboxMessageModel model) {
        _swrve.trackMessageOpen(model.getDescription());
        _ctoManager.trackMessageOpen(model);
        _kochava.trackMessageOpen(model);
        _omniture.trackMessageOpen(model);
    }

    public void trackMessageDelete(InboxMessageModel model) {
        _ctoManager.trackMessageDelete(model);
        _omniture.trackMessageDelete(model);
    }

    public void trackMessageCallToAction(InboxMessageModel model, String selectedAction) {
        _ctoManager.trackMessageCallToAction(model, selectedAction);
        _omniture.trackMessageCallToAction(model, selectedAction);
    }

    /**
     * allowPrints reaches CTO only; Omniture gets the model and store name.
     */
    public void trackMessageStoreDiscount(InboxMessageModel model, String storeName, String allowPrints) {
        _ctoManager.trackMessageStoreDiscount(model, storeName, allowPrints);
        _omniture.trackMessageStoreDiscount(model, storeName);
    }

    /**
     * The same expanded/collapsed flag goes to CTO, Kochava and Omniture.
     */
    public void trackMoreInfoCard(BaseItemModel model, boolean isExpanded) {
        _ctoManager.trackMoreInfoCard(model, isExpanded);
        _kochava.trackMoreInfoCard(model, isExpanded);
        _omniture.trackMoreInfoCard(model, isExpanded);
    }

    /**
     * CTO is not notified of account login here; it learns of logins through the social login
     * helpers and trackProfileLogin.
     */
    public void trackAccountLogin() {
        _kochava.trackAccountLogin();
        _swrve.trackAccountLogin();
        _omniture.trackAccountLogin();
    }

    /**
     * Swrve only.
     */
    public void trackUserMarket(String market) {
        _swrve.trackUserMarket(market);
    }

    /**
     * CTO, Omniture and Swrve; Kochava is not told of logout.
     */
    public void trackAccountLogout() {
        _ctoManager.trackAccountLogout();
        _omniture.trackAccountLogout();
        _swrve.trackAccountLogout();
    }

    /**
     * CTO only.
     */
    public void trackDeviceToken(String deviceToken, String memberId) {
        _ctoManager.trackDeviceToken(deviceToken, memberId);
    }

    public void trackDeviceSettingsNav() {
        _ctoManager.trackDeviceSettingsNav();
    }

    public void trackDeviceManagementNav() {
        _ctoManager.trackDeviceManagementNav();
    }

    public void trackTermsNav() {
        _omniture.trackTermsNav();
    }

    public void trackAboutNav() {
        _omniture.trackAboutNav();
    }

    public void trackPrivacyPolicyNav() {
        _omniture.trackPrivacyPolicyNav();
    }

    public void trackPrivacyNoticeNav() {
        _omniture.trackPrivacyNoticeNav();
    }

    /**
     * Kochava only, unlike the other device settings events.
     */
    public void trackDeviceSettingsToggle(boolean on) {
        _kochava.trackDeviceSettingsToggle(on);
    }

    /**
     * CTO and Omniture only.
     */
    public void trackDeviceSettingsRemoveAll() {
        _ctoManager.trackDeviceSettingsRemoveAll();
        _omniture.trackDeviceSettingsRemoveAll();
    }

    /**
     * Both flags go unchanged to CTO and Omniture.
     */
    public void trackDeviceSettingsUpdated(boolean wifiOnly, boolean hasLimitedSpace) {
        _ctoManager.trackDeviceSettingsUpdated(wifiOnly, hasLimitedSpace);
        _omniture.trackDeviceSettingsUpdated(wifiOnly, hasLimitedSpace);
    }

    /**
     * Omniture and Swrve get the same flag; CTO is not told.
     */
    public void trackDeviceSettingsWifiToggled(boolean isEnabled) {
        _omniture.trackDeviceSettingsWifiToggled(isEnabled);
        _swrve.trackDeviceSettingsWifiToggled(isEnabled);
    }

    /**
     * The value is passed to Swrve as is.
     */
    public void trackDeviceSettingsLimitDeviceSpace(long newValue) {
        _swrve.trackDeviceSettingsLimitDeviceSpace(newValue);
    }

    /**
     * Swrve is notified only on opt-in, with no flag, while Omniture receives the flag either way;
     * unchecking therefore reaches Omniture alone.
     */
    public void trackPushNotificationsOptIn(boolean isChecked) {
        if (isChecked) {
            _swrve.trackPushNotificationsOptIn();
        }

        _omniture.trackPushNotificationsOptIn(isChecked);
    }

    /**
     * Omniture only.
     */
    public void trackDownloadLimitToggled(boolean isEnabled) {
        _omniture.trackDownloadLimitToggled(isEnabled);
    }

    public void trackDownloadQualityToggled(String optionName) {
        _omniture.trackDownloadQualityToggled(optionName);
    }

     /**
      * Omniture and CTO receive the profile, Kochava only the fact that it was saved.
      */
     public void trackParentalControlsSaved(Profile profile) {
        _ctoManager.trackParentalControlsSaved(profile);
        _kochava.trackParentalControlsSaved();
        _omniture.trackParentalControlsSaved(profile);
     }

    /**
     * Kochava and Swrve receive no arguments, so they record only that casting started.
     */
    public void trackChromecastConnect(String coreId, String title) {
        _ctoManager.trackChromecastConnect(coreId);
        _kochava.trackChromecastConnect();
        // title reaches _omniture only; CTO gets just the core id.
        _omniture.trackChromecastConnect(coreId, title);
        _swrve.trackCasting();
    }

    /**
     * Disconnect reaches CTO and Omniture only; Kochava and Swrve get no matching end event.
     */
    public void trackChromecastDisconnect(String coreId, String title) {
        _ctoManager.trackChromecastDisconnect(coreId);
        _omniture.trackChromecastDisconnect(coreId, title);
    }

    /**
     * The same login type string goes to CTO and Omniture.
     */
    public void trackSignUpStart(String loginType) {
        _ctoManager.trackSignUpStart(loginType);
        _omniture.trackSignUpStart(loginType);
    }

    /**
     * Omniture only, keyed by the item's id and name.
     */
    public void trackContinueWatchingResume(BaseItemModel item) {
        _omniture.trackContinueWatchingResume(item.getId(), item.getName());
    }

    public void trackContinueWatchingStartOver(BaseItemModel item) {
        _omniture.trackContinueWatchingStartOver(item.getId(), item.getName());
    }

    public void trackCreateAccount() {
        _omniture.trackCreateAccount();
    }

    public void trackSignUpConfirmationLightbox(String message) {
    }

    public void trackLoginMarketingHome() {
        _omniture.trackMarketingLogin();
    }

    public void trackSignupMarketingHome() {
        _omniture.trackMarketingCreateAccount();
    }

    public void trackTermsOfUse() {
        _omniture.trackMarketingTOS();
    }

    public void trackCancelCreateAccount() {
        _omniture.trackCancelCreateAccount();
    }

    /**
     * CTO only.
     */
    public void trackSignUpPlanConfirmation(String planGroupName, String planId) {
        _ctoManager.trackSignUpPlanConfirmation(planGroupName, planId);
    }

    /**
     * userId reaches CTO and Omniture; Kochava and Swrve record only that confirmation happened.
     */
    public void trackSignUpConfirmation(String userId) {
        _ctoManager.trackSignUpConfirmation(userId);
        _kochava.trackSignUpConfirmation();
        _omniture.trackSignUpConfirmation(userId);
        _swrve.trackSignUpConfirmation();
    }

    public void trackSignUpWelcome() {
        _ctoManager.trackSignUpWelcome();
        _omniture.trackSignUpWelcome();
    }

    /**
     * Swrve's success event is sent before the switch and independent of type, so it fires for
     * every successful social flow. A type not matched by the three cases produces only that Swrve
     * event, and a null type throws from the switch after it.
     */
    public void trackSocialSignInAndUp(SocialManager.SocialType type, boolean success, String userId) {

        if (success) {
            _swrve.trackSignUpSuccess(userId);
        }

        switch (type) {

            case Google:
                trackGoogleLogin(success);
                break;

            case Facebook:
                trackFacebookLogin(success);
                break;
            case OneId:
                trackOneIdLogin(success);
                break;
        }
    }

    public void trackPurchaseSuccess() {
        _omniture.trackPurchaseSuccess();
    }

    public void trackSocialSignUpAccountCreate() {
        _omniture.trackSocialSignUpAccountCreate();
    }

    public void trackSignUpForm() {
        _omniture.trackSignUpForm();
    }

    public void trackAccountCreated(boolean success) {
        _omniture.trackOneIdAccountCreated(success);
    }

    public void trackSocialSignUpPaymentDetails() {
        _omniture.trackSocialSignUpPaymentDetails();
    }

    /**
     * Omniture receives the outcome, but CTO is told of a login whether or not it succeeded; the
     * other two helpers follow the same pattern.
     */
    private void trackFacebookLogin(boolean success) {
        _omniture.trackFacebookLogin(success);
        _ctoManager.trackFacebookLogin();
    }

    private void trackGoogleLogin(boolean success) {
        _omniture.trackGoogleLogin(success);
        _ctoManager.trackGoogleLogin();
    }

    private void trackOneIdLogin(boolean success) {
        _omniture.trackOneIdLogin(success);
        _ctoManager.trackOneIdLogin();
    }

    public void trackOneIdSignup() {
        _omniture.trackOneIdSignup();
    }

    /**
     * CTO gets both ids, Kochava only the avatar, Omniture only the profile.
     */
    public void trackProfileAvatarChange(String profileId, String avatarId) {
        _ctoManager.trackProfileAvatarChange(profileId, avatarId);
        _kochava.trackProfileAvatarChange(avatarId);
        _omniture.trackProfileAvatarChange(profileId);
    }

    public void trackProfileAvatarSelect() {
        _ctoManager.trackProfileAvatarSelect();
    }

    public void trackProfileEditPasscode(boolean passcodeChanged) {
        _ctoManager.trackProfileEditPasscode(passcodeChanged);
    }

    /**
     * Swrve shares one pin event with trackDisablePin and tells them apart by the boolean.
     */
    public void trackEnablePin() {
        _kochava.trackEnablePin();
        _swrve.trackPinActivated(true);
    }

    public void trackDisablePin() {
        _kochava.trackDisablePin();
        _swrve.trackPinActivated(false);
    }

    /**
     * CTO receives both ids through trackLoginForAccountSwid, Kochava both, and Omniture only the
     * profile id.
     */
    public void trackProfileLogin(String accountId, String profileId) {
        _ctoManager.trackLoginForAccountSwid(accountId, profileId);
        _kochava.trackProfileLogin(accountId, profileId);
        _omniture.trackProfileLogin(profileId);
    }

    public void trackProfileCreatePage() {
        _ctoManager.trackProfileCreatePage();
    }

    public void trackProfileAddAction() {
        _ctoManager.trackProfileAddAction();
        _omniture.trackProfileAddAction();
    }

    /**
     * Omniture's add-profile action is resent only on failure: with success false, CTO gets false,
     * Swrve its confirm event, and Omniture a second add action; with true, Omniture gets nothing.
     */
    public void trackProfileCreateConfirmAction(boolean success) {
        _ctoManager.trackProfileCreateConfirmAction(success);
        _swrve.trackProfileCreateConfirmAction();

        if(!success) {
            _omniture.trackProfileAddAction();
        }
    }

    /**
     * Only Swrve receives the profile model.
     */
    public void trackProfileCreateFinalized(ProfileModel profile) {
        _kochava.trackProfileCreateFinalized();
        _swrve.trackProfileCreateFinalized(profile);
    }

    public void trackProfileEditPage() {
        _ctoManager.trackProfileEditPage();
    }

    public void trackProfilePasscodeEntered() {
        _ctoManager.trackProfilePasscodeEntered();
    }

    /**
     * Omniture is told only that a profile was deleted, without the id.
     */
    public void trackProfileDelete(String profileId) {
        _ctoManager.trackProfileDelete(profileId);
        _omniture.trackProfileDelete();
    }


    public void trackParentalProfileSelect() {
        _omniture.trackParentalProfileSelect();
    }

    /**
     * CTO gets the swid, Swrve only a visit event.
     */
    public void trackMembershipCard(String swid) {
        _ctoManager.trackMembershipCard(swid);
        _swrve.trackCardMemberVisit();
    }

    /**
     * Distinct from trackPlaybackStarted: this one reaches Swrve and CTO, while the other reaches
     * CTO, Kochava and Omniture, so CTO hears from both.
     */
    public void trackPlayStart(BaseItemModel item) {
        _swrve.trackPlayStart(item);
        _ctoManager.trackPlayStart(item);
    }

    public void trackPlaybackStarted(BaseItemModel item, boolean autoplayed) {
        _ctoManager.trackPlaybackStarted(item);
        _kochava.trackPlaybackStarted(item);
        _omniture.trackPlaybackStarted(item, autoplayed);
    }

    /**
     * The duration string is passed to Swrve as is.
     */
    public void trackPlayback70Percent(BaseItemModel item, String duration) {
        _swrve.trackPlayback70Percent(item, duration);
    }

    /**
     * CTO and Kochava get the same events as trackPlaybackStarted, and Swrve gets the item name as
     * the channel; Omniture is left to trackLiveTvPlaybackOmniture, which carries the autoplayed
     * flag.
     */
    public void trackLiveTvPlayback(BaseItemModel item) {
        _ctoManager.trackPlaybackStarted(item);
        _kochava.trackPlaybackStarted(item);
        _swrve.trackLiveTVChannel(item.getName());
    }

    public void trackLiveTvPlaybackOmniture(BaseItemModel item, boolean autoplayed) {
        _omniture.trackPlaybackStarted(item, autoplayed);
    }

    /**
     * This and the following playback, buffering and seek methods forward to Omniture only, so the
     * other backends never see media state changes.
     */
    public void trackPlaybackPaused() {
        _omniture.trackPlaybackPaused();
    }

    public void updatePlaybackProgress(long currPosition) {
        _omniture.updatePlaybackProgress(currPosition);
    }

    public void trackPlaybackCompleted() {
        _omniture.trackPlaybackCompleted();
    }

    public void trackPlaybackEnded() {
        _omniture.trackPlaybackEnded();
    }

    public void trackBufferingStarted() {
        _omniture.trackBufferingStarted();
    }

    public void trackBufferingEnded() {
        _omniture.trackBufferingEnded();
    }

    public void trackSeekStarted() {
        _omniture.trackSeekStarted();
    }

    public void trackSeekEnded() {
        _omniture.trackSeekEnded();
    }

    public void trackBookPagesOpened(List<Page> page) {
        _omniture.trackBookPagesOpened(page);
    }

    /**
     * Swrve records a play start as well as the book read, as trackPlayStart would, but CTO is not
     * told; use trackReadStart for CTO.
     */
    public void trackBookOpened(BaseItemModel baseItemModel)
    {
        _omniture.trackBookOpened(baseItemModel);
        _swrve.trackPlayStart(baseItemModel);
        _swrve.trackBookRead(baseItemModel);
    }

    /**
     * This and the following collection, detail and music methods reach Swrve only, passing any
     * strings through unchanged.
     */
    public void trackAllBooksCollection() {
        _swrve.trackBookCollections();
    }

    public void trackAllBooksDetails(String title, String price, String contentLink) {
        _swrve.trackBookDetails(title, price, contentLink);
    }


    public void trackAllMoviesCollection() {
        _swrve.trackMoviesCollections();
    }

    public void trackMovieDetails(String title, String price, String contentLink) {
        _swrve.trackMovieDetails(title, price, contentLink);
    }

    public void trackBooksAudio() {
        _swrve.trackBookAudio();
    }

    public void trackAllAdventureMoviesCollection() {
        _swrve.trackAllAdventureMoviesCollection();
    }

    public void trackAllComedyMoviesCollection() {
        _swrve.trackAllComedyMoviesCollection();
    }

    public void trackAllDocumentaryMoviesCollection() {
        _swrve.trackAllDocumentaryMoviesCollection();
    }

    public void trackAllRecentlyAddedMoviesCollection() {
        _swrve.trackAllRecentlyAddedMoviesCollection();
    }

    public void trackMusicAllAlbums() {
        _swrve.trackMusicAllAlbums();
    }

    public void trackMusicSoundTracks() {
        _swrve.trackMusicSoundTracks();
    }

    public void trackMusicCompilation() {
        _swrve.trackMusicCompilation();
    }

    public void trackMusicPopStars() {
        _swrve.trackMusicPopStars();
    }

    public void trackMusicSongsAndStars() {
        _swrve.trackMusicSongsAndStars();
    }

    public void trackMusicVideo() {
        _swrve.trackMusicVideo();
    }

    public void trackMusicDetail(String title, String price, String contentLink) {
        _swrve.trackMusicDetail(title, price, contentLink);
    }

    /**
     * Omniture only; the flag says whether the book was closed on its final page.
     */
    public void trackBookClosed(boolean atFinalPage) {
        _omniture.trackBookClosed(atFinalPage);
    }

    public void trackBookPing(int currPage) {
        _omniture.trackBookPing(currPage);
    }

    /**
     * CTO only.
     */
    public void trackPlayError(String errorTitle) {
        _ctoManager.trackPlayError(errorTitle);
    }

    /**
     * CTO and Omniture get the full language change; Swrve only that one happened.
     */
    public void trackPlayerLanguageChanged(BaseItemModel item, boolean isSubtitles, float position, String language, boolean enabled) {
        _ctoManager.trackPlayerLanguageChanged(item, isSubtitles, position, language, enabled);
        _omniture.trackPlayerLanguageChanged(item, isSubtitles, position, language, enabled);
        _swrve.trackPlayerLanguageChange();
    }

    /**
     * Omniture receives the flag before the item name, the reverse of CTO's argument order.
     */
    public void trackEndCardPlayAction(BaseItemModel item, boolean countDownPlay) {
        _ctoManager.trackEndCardPlayAction(item, countDownPlay);
        _omniture.trackEndCardPlayAction(countDownPlay, item.getName());
    }

    /**
     * Omniture only.
     */
    public void trackEndCardViewAction(String id, String name) {
        _omniture.trackEndCardViewAction(id, name);
    }

    public void trackEndCardHide(BaseItemModel item) {
        _omniture.trackEndCardHide(item.getId(), item.getName());
    }

    /**
     * CTO only, as are the three games methods below.
     */
    public void trackReadStart(BaseItemModel item) {
        _ctoManager.trackReadStart(item);
    }

    public void trackGamesGetConfirm(BaseItemModel item) {
        _ctoManager.trackGamesGetConfirm(item);
    }

    public void trackGamesGetRequest(BaseItemModel item) {
        _ctoManager.trackGamesGetRequest(item);
    }

    public void trackGamesCancelRequest(BaseItemModel item) {
        _ctoManager.trackGamesCancelRequest(item);
    }

    /**
     * Goes to Omniture, whereas trackUncaughtException goes to CTO's trackError, so the two error
     * routes reach different backends.
     */
    public void trackError(String errorCode, String message) {
        _omniture.trackError(errorCode, message);
    }

    public void trackUncaughtException(String errorCode, String message) {
        _ctoManager.trackError(errorCode, message);
    }

    /**
     * Apteligent breadcrumb only; this and the user-flow methods below reach Apteligent alone,
     * except trackBeginUserFlowProfileSelect.
     */
    public void logData(String valueToLog) {
        _apteligent.leaveBreadcrumb(valueToLog);
    }

    public void trackBeginUserFlowSignUp() {
        _apteligent.trackBeginUserFlowSignUp();
    }

    public void trackFailUserFlowSignUp() {
        _apteligent.trackFailUserFlowSignUp();
    }

    public void trackBeginUserFlowSignIn() {
        _apteligent.trackBeginUserFlowSignIn();
    }

    public void trackFailUserFlowSignIn() {
        _apteligent.trackFailUserFlowSignIn();
    }

    public void trackEndUserFlowContentLoaded() {
        _apteligent.trackEndUserFlowContentLoaded();
    }

    /**
     * Besides the Apteligent flow, Swrve marks the home page active and records a profile login
     * with the profile count.
     */
    public void trackBeginUserFlowProfileSelect(int numOfProfiles) {
        _apteligent.trackBeginUserFlowProfileSelect();
        _swrve.trackHomePageActive();
        _swrve.trackProfileLogin(numOfProfiles);
    }

    public void trackEndUserFlowVideoContentPlaybackStarted() {
        _apteligent.trackEndUserFlowVideoContentPlaybackStarted();
    }

    public void trackEndUserFlowMusicContentPlaybackStarted() {
        _apteligent.trackEndUserFlowMusicContentPlaybackStarted();
    }

    /**
     * The isAudio flag is passed straight to Apteligent.
     */
    public void trackBeginEndUserFlowPlayMusic(boolean isAudio) {
        _apteligent.trackBeginEndUserFlowPlayMusic(isAudio);
    }

    public void trackEndUserFlowBookContentPlaybackStarted() {
        _apteligent.trackEndUserFlowBookContentPlaybackStarted();
    }

    public void trackUserFlowSideMenu(String title) {
        _apteligent.trackUserFlowSideMenu(title);
    }

    public void trackBeginUserFlowPlayBook() {
        _apteligent.trackBeginUserFlowPlayBook();
    }

    public void trackFailUserFlowPlayMusic() {
        _apteligent.trackFailUserFlowPlayMusic();
    }

    public void trackBeginUserFlowPlayVideo() {
        _apteligent.trackBeginUserFlowPlayVideo();
    }

    public void trackEndUserFlowPlayVideo() {
        _apteligent.trackEndUserFlowPlayVideo();
    }

    public void trackFailUserFlowPlayVideo() {
        _apteligent.trackFailUserFlowPlayVideo();
    }

    public void trackFailUserFlowBrowsing() {
        _apteligent.trackFailUserFlowBrowsing();
    }

    public void trackCancelUserFlowFavorites() {
        _apteligent.trackCancelUserFlowFavorites();
    }

    public void trackCancelUserFlowPlayLiveTv() {
        _apteligent.trackCancelUserFlowPlayLiveTv();
    }

    public void trackBeginUserFlowLiveTvChannel() {
        _apteligent.trackBeginUserFlowLiveTvChannel();
    }

    public void trackBeginUserFlowProfileCreation() {
        _apteligent.trackBeginUserFlowProfileCreation();
    }

    public void trackEndUserFlowProfileCreation() {
        _apteligent.trackEndUserFlowProfileCreation();
    }

    /**
     * The download flow methods pass the item to Apteligent unchanged.
     */
    public void trackBeginDownloadUserFlow(BaseItemModel item) {
        _apteligent.trackBeginDownloadUserFlow(item);
    }

    public void trackEndUserFlowDownloadItem(BaseItemModel item) {
        _apteligent.trackEndUserFlowDownloadItem(item);
    }

    public void trackFailUserFlowDownloadItem(BaseItemModel item) {
        _apteligent.trackFailUserFlowDownloadItem(item);
    }

    public void trackCancelUserFlowDownloadItem(BaseItemModel item) {
        _apteligent.trackCancelUserFlowDownloadItem(item);
    }

    public void trackBeginUserFlowOfflineMode() {
        _apteligent.trackBeginUserFlowOfflineMode();
    }

    public void trackEndUserFlowOfflineMode() {
        _apteligent.trackEndUserFlowOfflineMode();
    }

    /**
     * The content type is passed to Apteligent unchanged at both the begin and end of the end card
     * flow.
     */
    public void trackBeginUserFlowEndcard(ModuleContentType type) {
        _apteligent.trackBeginUserFlowEndcard(type);
    }

    public void trackEndUserFlowEndcard(ModuleContentType type) {
        _apteligent.trackEndUserFlowEndcard(type);
    }

    public void trackBeginUserFlowAppStart() {
        _apteligent.trackBeginUserFlowAppStart();
    }

    public void trackEndUserFlowAppStart() {
        _apteligent.trackEndUserFlowAppStart();
    }

    public void trackBeginUserFlowChromecasting() {
        _apteligent.trackBeginUserFlowChromecasting();
    }

    public void trackEndUserFlowChromecasting() {
        _apteligent.trackEndUserFlowChromecasting();
    }

    /**
     * Omniture only.
     */
    public void onOnline() {
        _omniture.onOnline();
    }

    /**
     * Reuses Omniture's end card play action with countDownPlay set to true, so Omniture sees it
     * as a countdown play; CTO is not told, unlike trackEndCardPlayAction.
     */
    public void trackUpNextAutoPlay(String title) {
        _omniture.trackEndCardPlayAction(true, title);
    }

    public void trackWatchNow(BaseItemModel item) {
        _swrve.trackWatchNow(item);
    }

    /**
     * Integer rather than int, so a null count reaches Swrve unchanged.
     */
    public void trackRegisterDevice(Integer devicesRegistered) {
        _swrve.trackRegisterDevice(devicesRegistered);
    }

    /**
     * Omniture only, as are the two migration methods below.
     */
    public void trackMigrateLogin(String linkText) {
        _omniture.trackMigrateLogin(linkText);
    }

    public void trackIgnoreMigrateLogin(String linkText) {
        _omniture.trackIgnoreMigrateLogin(linkText);
    }

    public void trackIgnoreMigrateLoginSuccess() {
        _omniture.trackIgnoreMigrateLoginSuccess();
    }
}
