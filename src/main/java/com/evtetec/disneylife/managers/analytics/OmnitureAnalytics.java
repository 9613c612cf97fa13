package com.evtetec.disneylife.managers.analytics;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.adobe.mobile.Visitor;
import com.adobe.primetime.va.simple.MediaHeartbeat;
import com.adobe.primetime.va.simple.MediaHeartbeatConfig;
import com.adobe.primetime.va.simple.MediaObject;
import com.android.volley.Response;
import com.evtetec.disneylife.framework.BackendSelectorConstants;
import com.evtetec.disneylife.framework.SecurePreferences;
import com.evtetec.disneylife.managers.ConnectionManager;
import com.evtetec.disneylife.managers.HorizonApp;
import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.managers.SocialManager;
import com.evtetec.disneylife.managers.authentication.AuthManager;
import com.evtetec.disneylife.readium.model.Page;
import com.evtetec.disneylife.utils.Log;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.disneylife.views.fragments.profile.SocialSignInFragment;
import com.evtetec.horizonhttp.datamodel.ModuleContentType;
import com.evtetec.horizonhttp.datamodel.analytics.HeartBeatDataModel;
import com.evtetec.horizonhttp.datamodel.analytics.HeartBeatDataModelParams;
import com.evtetec.horizonhttp.datamodel.analytics.PlayerTime;
import com.evtetec.horizonhttp.datamodel.items.BaseItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookItemModel;
import com.evtetec.horizonhttp.datamodel.items.BookLocalizationModel;
import com.evtetec.horizonhttp.datamodel.items.EpgItemModel;
import com.evtetec.horizonhttp.datamodel.items.EpisodeItemModel;
import com.evtetec.horizonhttp.datamodel.items.InboxMessageModel;
import com.evtetec.horizonhttp.datamodel.items.LiveItemModel;
import com.evtetec.horizonhttp.datamodel.items.MovieItemModel;
import com.evtetec.horizonhttp.datamodel.items.SongItemModel;
import com.evtetec.horizonhttp.datamodel.items.VideoItemModel;
import com.evtetec.horizonhttp.datamodel.modules.BaseModuleModel;
import com.evtetec.horizonhttp.datamodel.profile.Profile;
import com.evtetec.horizonhttp.datamodel.profile.ProfileModel;
import com.evtetec.horizonhttp.errors.HorizonHttpError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class OmnitureAnalytics implements IAnalyticsSystem {


    private static final String TAG = OmnitureAnalytics.class.getSimpleName();

    private String _currentPageName;
    private String _currentPageCoreId;

    private HeartbeatAnalyticsWrapper _heartbeatAnalyticsWrapper;
    private String _lastUserId;

    private static final String DEFAULT_LANGUAGE = "english";
    private static final int DOWNLOAD_REPORTING_RETRY_COUNT = 3;
    private static String visitorId;
    private String _hashedGuestId;
    private String _lastGuestId;
    private HorizonAppBase horizonApp = HorizonAppBase.getInstance();

    private boolean _isOmnitureEnabled = true;

    private static class VisitorIdDownloadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            visitorId = Visitor.getMarketingCloudId();

            Config.setUserIdentifier(visitorId);

            return null;
        }
    }

    private void setVisitorsId() {
        VisitorIdDownloadTask visitorIdDownloadTask = new VisitorIdDownloadTask();
        visitorIdDownloadTask.execute();
    }

    @Override
    public void init(Context context) {
        if (!_isOmnitureEnabled) {
            return;
        }
        try {
            Config.setContext(context);
            setVisitorsId();
        } catch (Exception e) {
            Log.e(TAG, "Init Error: ", e);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    void trackPageNav(String page, String coreId) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (page != null && page.equals(OmniturePageNames.SEARCH)) {
            return;
        }

        if (coreId != null && coreId.equals(SocialSignInFragment.TAG)) {
            _currentPageCoreId = ParamNames.NOT_SET;
        }
        else {
            _currentPageCoreId = coreId;
        }

        _currentPageName = page;

        Map<String, Object> data = buildContextData();
        Analytics.trackState(page, data);

        Log.d(TAG, String.format("trackState: %s %s", page, data.toString()));
    }

    void trackMenuNav(String menu) {
        if (!_isOmnitureEnabled) {
            return;
        }
        String menuText = "livetv";
        String menuName = menu;

        if (menu != null && menu.equals("livetv")) {
            menuText = "live tv";
        }
        else {
            //for all mainMenu keys the menu name matches the menu text
            menuName = menu;
            menuText = menu;
        }
        if (menu != null && menu.equals("tv shows")) {
            menuName = "tv";
            menuText = "tv";
        }

        trackAction(ParamNames.NAVBAR + menuName, ParamNames.LINKTEXT, menuText, ParamNames.FEATURE, ParamNames.NAVIGATION);
    }

    void trackDeeplinkNav(String deeplinkCampaign) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.DEEPLINK_VISIT, ParamNames.DEEPLINK_CAMPAIGN, deeplinkCampaign);
    }

    void trackSearchOpened() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.NAVBAR_SEARCH, ParamNames.LINKTEXT, " search start");
    }

    void trackSearchNav() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.NAVBAR_SEARCH, ParamNames.LINKTEXT, " search start");
    }

    void trackSearchResultsClick(BaseItemModel searchSelection, String searchTerm, int searchResults) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.NAVBAR_SEARCH, ParamNames.LINKTEXT, "search click", ParamNames.SEARCH_TERM, searchTerm, ParamNames.SEARCH_TITLE, searchSelection.getName(), ParamNames.SEARCH_CONTENT_TYPE, searchSelection.getType(), ParamNames.SEARCH_CORE_ID, searchSelection.getId(), ParamNames.SEARCH_RESULTS, String.valueOf(searchResults));
    }

    void trackSearchResponse(String searchTerm, int searchResults) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.NAVBAR_SEARCH, ParamNames.LINKTEXT, "search submit", ParamNames.SEARCH_TERM, searchTerm, ParamNames.SEARCH_RESULTS, String.valueOf(searchResults));
    }

    void trackSearchCleared() {
        trackAction(Action.NAVBAR_SEARCH, ParamNames.LINKTEXT, "search clear");
    }

    void trackDownloadStart(String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.DOWNLOAD_START, ParamNames.LINKTEXT, "start", ParamNames.FEATURE, ParamNames.DOWNLOAD, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackDownloadDeleted(String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.DOWNLOADS_DELETE, ParamNames.LINKTEXT, "delete", ParamNames.FEATURE, ParamNames.DOWNLOAD, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackDownloadComplete(String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.DOWNLOAD_COMPLETE, ParamNames.LINKTEXT, "complete", ParamNames.FEATURE, ParamNames.DOWNLOAD, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackDownloadFailed(String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.DOWNLOAD_FAILED, ParamNames.LINKTEXT, "failed", ParamNames.FEATURE, ParamNames.DOWNLOAD, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackDownloadTabSelect(String downloadsTab) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackPageNav(downloadsTab, _currentPageCoreId);
    }

    void trackFavouriteToggled(boolean isAdded, String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(isAdded ? Action.FAVOURITES_ADD : Action.FAVOURITES_REMOVE, ParamNames.LINKTEXT, isAdded ? "add" : "remove", ParamNames.FEATURE, ParamNames.FAVOURITE, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackFavouriteTabSelect(String titleFacet) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.FAVOURITES_CONTENT_FACETS, ParamNames.CONTENT_TYPE_FACET, titleFacet);
    }

    void trackSliderItemAction(String title, String id, int position, String sliderName, String contentType, int railPosition) {
        if (!_isOmnitureEnabled) {
            return;
        }
        Action actionType = Action.SLIDER_CLICK;
        String feature = "slider";
        String railPositionString = String.valueOf(railPosition);
        if (contentType != null) {
            if (contentType.equals("horizon_browse")) {
                actionType = Action.GRID_CLICK;
                feature = "grid";
                railPositionString = "not-set";
            }
            if (contentType.equals("horizon_hero")) {
                sliderName = "hero";
            }
        }

        trackAction(actionType, ParamNames.FEATURE, feature, ParamNames.RAIL_NAME, sliderName.toLowerCase(), ParamNames.RAIL_POSITION, railPositionString, ParamNames.TILE_POSITION, "" + position, ParamNames.TILE_CORE_ID, "" + id, ParamNames.TILE_TITLE, title.toLowerCase());
    }

    void trackSliderItemAction (BaseItemModel item, int position, BaseModuleModel moduleModel) {
        if (!_isOmnitureEnabled) {
            return;
        }
        String rail = "unknown";
        String moduleType = "unknown";
        int ModulePosition = 0;

        if (moduleModel != null) {
            if (!_isOmnitureEnabled) {
                return;
            }
            rail = moduleModel.getName();

            if (StringUtils.isEmpty(rail)) {
                if (moduleModel.getModuleContentType() != null && moduleModel.getModuleContentTypeString().equals("collection")) {
                    rail = "bricks";
                } else {
                    rail = String.format("Unnamed %s with %d %s items", moduleModel.getModuleType(), moduleModel.getItems().size(), moduleModel.getModuleContentType());
                }
            }
            moduleType = moduleModel.getModuleType().getName();
            ModulePosition = moduleModel.getModulePosition();
        }
        trackSliderItemAction(item.getName(), item.getId(), position, rail, moduleType, ModulePosition);
    }

    void trackSliderItemAction (EpgItemModel models, int position, String highlightType) {
        if (!_isOmnitureEnabled) {
            return;
        }
        String rail = "Epg - "+highlightType;
        String moduleType = "horizon_epg";
        int ModulePosition = 1;

        trackSliderItemAction(models.getTitle(), "N/A", position, rail, moduleType, ModulePosition);
    }

    void trackMessageOpen(InboxMessageModel messageModel) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.INBOX_MESSAGE_OPEN, ParamNames.FEATURE, ParamNames.INBOX, ParamNames.INBOX_MESSAGE, messageModel.getName());
    }

    void trackMessageDelete(InboxMessageModel messageModel) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.INBOX_MESSAGE_DELETE, ParamNames.FEATURE, ParamNames.INBOX, ParamNames.INBOX_MESSAGE, messageModel.getName());
    }

    void trackMessageCallToAction(InboxMessageModel messageModel, String callToAction) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.INBOX_MESSAGE_CLICK, ParamNames.LINKTEXT, callToAction, ParamNames.FEATURE, ParamNames.INBOX, ParamNames.INBOX_MESSAGE, messageModel.getName());
    }

    void trackMessageStoreDiscount(InboxMessageModel messageModel, String tdsDiscountCode) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.INBOX_TDS_DISCOUNT, ParamNames.INBOX_MESSAGE, messageModel.getName(), ParamNames.INBOX_TDS_CODE, tdsDiscountCode);
    }

    void trackMoreInfoCard(BaseItemModel model, boolean opened) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(model.getModuleContentType() == ModuleContentType.Character ? (opened ? Action.FUN_FACTS_OPEN : Action.FUN_FACTS_CLOSE) : (opened ? Action.MORE_INFO_OPEN : Action.MORE_INFO_CLOSE));
    }

    void trackAccountLogout() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.LOGOUT, ParamNames.FEATURE, "logout", ParamNames.LINKTEXT, "logout");
    }

    void trackTermsNav() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.TERMS_OF_USE, ParamNames.LINKTEXT, "terms of use", ParamNames.FEATURE, "legal");
    }

    void trackAboutNav() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.ABOUT, ParamNames.LINKTEXT, "about", ParamNames.FEATURE, "legal");
    }

    void trackPrivacyPolicyNav() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.PRIVACY_POLICY, ParamNames.LINKTEXT, "privacy policy", ParamNames.FEATURE, "legal");
    }

    void trackPrivacyNoticeNav() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.PRIVACY_NOTICE);
    }

    void trackDeviceSettingsRemoveAll() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.REGISTERED_DEVICES_REMOVE, ParamNames.LINKTEXT, "remove all devices", ParamNames.FEATURE, "devices");
    }

    void trackDeviceSettingsUpdated(boolean offlineEnabled, boolean limitedSpaceOn) {
        if (!_isOmnitureEnabled) {
            return;
        }
        String offlineSetting = offlineEnabled ? "Y" : "N",
               limitSpace = limitedSpaceOn ? "Y" : "N",
               hdDownloads = "N",
               storageSize = "0";

        String deviceSettingsValue = String.format("%s:%s:%s:%s", offlineSetting, limitSpace, hdDownloads, storageSize);
        trackAction(Action.DEVICE_SETTINGS_SET, ParamNames.DEVICE_SETTINGS, deviceSettingsValue);
    }

    void trackDeviceSettingsWifiToggled(boolean isWifiSetting) {
        trackAction(Action.SETTINGS_WIFI, ParamNames.LINKTEXT, isWifiSetting ? ParamNames.ON : ParamNames.OFF, ParamNames.FEATURE, "wifi");
    }

    void trackPushNotificationsOptIn(boolean opt) {
        trackAction(Action.SETTINGS_PUSH, ParamNames.LINKTEXT, (opt ? ParamNames.ON : ParamNames.OFF), ParamNames.FEATURE, "push notifications");
    }

    void trackDownloadLimitToggled(boolean isDownloadLimited) {
        trackAction(Action.SETTINGS_LIMIT_SPACE, ParamNames.LINKTEXT, (isDownloadLimited ? ParamNames.ON : ParamNames.OFF), ParamNames.FEATURE, "device space");
    }

    void trackDownloadQualityToggled(String quality) {
        trackAction(Action.SETTINGS_DOWNLOAD_QUALITY, ParamNames.LINKTEXT, quality, ParamNames.FEATURE, "quality");
    }

    void trackParentalControlsSaved(Profile profile) {
        if (!_isOmnitureEnabled) {
            return;
        }
        String parentalControlsSettings = String.format("%s", Integer.toString(profile.getRatingLevel()));

        trackAction(Action.PARENTAL_CONTROLS_SET, ParamNames.PARENTAL_CONTROLS_SETTINGS, parentalControlsSettings);
    }

    void trackParentalProfileSelect() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.PARENTAL_PROFILE_SELECT, ParamNames.FEATURE, "parental controls", ParamNames.LINKTEXT, "select profile");
    }

    private String formatTimeLimits(double start, double end) {
        return String.format("%2.2f-%2.2f", start, end);
    }

    void trackChromecastConnect(String coreId, String name) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.REMOTE_CONNECT, ParamNames.LINKTEXT, "connect", ParamNames.FEATURE, "remote display", ParamNames.SCREEN, "chromecast", ParamNames.TITLE, name, ParamNames.CORE_ID, coreId);
    }

    void trackChromecastDisconnect(String coreId, String name) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.REMOTE_DISCONNECT, ParamNames.LINKTEXT, "disconnect", ParamNames.FEATURE, "remote display", ParamNames.SCREEN, "chromecast", ParamNames.TITLE, name, ParamNames.CORE_ID, coreId);
    }

    void trackContinueWatchingResume(String coreId, String title) {
        trackAction(Action.PLAY_RESUME, ParamNames.LINKTEXT, "resume", ParamNames.FEATURE, "continue watching", ParamNames.CORE_ID, coreId, ParamNames.TITLE, title, ParamNames.PLAY_TYPE, "resume");
    }

    void trackContinueWatchingStartOver(String coreId, String title) {
        trackAction(Action.PLAY_STARTOVER, ParamNames.LINKTEXT, "start over", ParamNames.FEATURE, "continue watching", ParamNames.PLAY_TYPE, "start over", ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackStartSubscription() {
        if (!_isOmnitureEnabled) {
            return;
        }
        HorizonPreferences preferences = horizonApp.getPreferences();
        if (preferences.isSignedIn()) {
            trackAction(Action.START_SUBSCRIPTION, ParamNames.CSG_PRICING_PLAN_TYPE, preferences.getCsgPricingPlanType(), ParamNames.LINKTEXT, "start subscription", "quantity", "\u0001");
        }
    }

    void trackSignUpWelcome() {
        trackAction(Action.START_EXPLORING, ParamNames.LINKTEXT, "start exploring", ParamNames.FEATURE, "onboarding");
    }

    void trackSignUpStart(String accountType) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (accountType.equals(SocialManager.SocialType.Facebook.name())) {
            trackAction(Action.SIGNUP_FACEBOOK, ParamNames.LINKTEXT, "sign up with facebook", ParamNames.SIGNUP_TYPE, accountType.toLowerCase(), ParamNames.FEATURE, ParamNames.SUBSCRIPTION);
        }
        else if (accountType.equals(SocialManager.SocialType.Google.name())) {
            trackAction(Action.SIGNUP_GOOGLE, ParamNames.LINKTEXT, "sign up with google", ParamNames.SIGNUP_TYPE, accountType.toLowerCase(), ParamNames.FEATURE, ParamNames.SUBSCRIPTION);
        }
        else {
            trackAction(Action.SIGNUP_ONEID, ParamNames.LINKTEXT, "sign up with your email", ParamNames.SIGNUP_TYPE, accountType.toLowerCase(), ParamNames.FEATURE, ParamNames.SUBSCRIPTION);
        }
    }

    void trackSignUpConfirmation(String membershipId) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.SIGN_UP_CONFIRMATION, ParamNames.MEMBERSHIP_ID, membershipId);
    }

    void trackAccountLogin() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackPageNav(OmniturePageNames.LOGIN_SUCCESS, ParamNames.NOT_SET);
    }

    void trackPurchaseSuccess() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackPageNav(OmniturePageNames.SIGNUP_PURCHASE_SUCCESS, ParamNames.NOT_SET);
    }

    void trackSocialSignUpAccountCreate() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackPageNav(OmniturePageNames.SIGNUP_ACCOUNT_CREATE, ParamNames.NOT_SET);
    }

    void trackSignUpForm() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackPageNav(OmniturePageNames.SIGNUP_FORM, ParamNames.NOT_SET);
    }

    void trackOneIdAccountCreated(boolean optIn) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (optIn) {
            trackAction(Action.CREATE_ACCOUNT, ParamNames.LINKTEXT, "create account", ParamNames.COMMS_OPTIN, "true", ParamNames.FEATURE, ParamNames.ACCOUNT, ParamNames.SIGNUP_TYPE, "oneid");
        }
    }

    void trackSocialSignUpPaymentDetails() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackPageNav(OmniturePageNames.PAYMENT_DETAILS, ParamNames.NOT_SET);
    }

    void trackFacebookLogin(boolean isNewAccount) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (isNewAccount) {
            trackAction(Action.CREATE_ACCOUNT, ParamNames.LINKTEXT, "log in", ParamNames.SIGNIN_SOURCE, "facebook");
        }
        else {
            trackAction(Action.LOGIN, ParamNames.LINKTEXT, "log in", ParamNames.SIGNIN_SOURCE, "facebook");
        }
    }

    void trackGoogleLogin(boolean isNewAccount) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (isNewAccount) {
            trackAction(Action.CREATE_ACCOUNT, ParamNames.LINKTEXT, "log in", ParamNames.SIGNIN_SOURCE, "google");
        }
        else {
            trackAction(Action.LOGIN, ParamNames.LINKTEXT, "log in", ParamNames.SIGNIN_SOURCE, "google");
        }
    }

    void trackOneIdLogin(boolean isNewAccount) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (isNewAccount) {
            trackAction(Action.CREATE_ACCOUNT, ParamNames.LINKTEXT, "log in", ParamNames.SIGNIN_SOURCE, "oneid");
        }
        else {
            trackAction(Action.LOGIN, ParamNames.LINKTEXT, "log in", ParamNames.SIGNIN_SOURCE, "oneid");
        }
    }

    void trackOneIdSignup() {
        trackAction(Action.SIGNUP_ONEID, ParamNames.LINKTEXT, "sign up for free 7 days", ParamNames.FEATURE, ParamNames.SUBSCRIPTION, ParamNames.SIGNUP_TYPE, "oneid");
    }

    void trackMigrateLogin(String linkText) {
        trackAction(Action.MIGRATE_LOGIN, ParamNames.LINKTEXT, linkText, ParamNames.FEATURE, ParamNames.SUBSCRIPTION);
    }

    void trackIgnoreMigrateLogin(String linkText) {
        trackAction(Action.MIGRATE_LOGIN, ParamNames.LINKTEXT, linkText, ParamNames.FEATURE, ParamNames.SUBSCRIPTION);
    }

    void trackIgnoreMigrateLoginSuccess() {
        trackAction(Action.MIGRATE_LOGIN_SUCCESS, ParamNames.LINKTEXT, "ok", ParamNames.FEATURE, ParamNames.SUBSCRIPTION);
    }

    void trackProfileAvatarChange(String avatarName) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.CHANGE_AVATAR_PICTURE, ParamNames.AVATAR_NAME, avatarName, ParamNames.FEATURE, "avatar", ParamNames.LINKTEXT, "select");
    }

    void trackProfileAddAction() {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.CREATE_PROFILE);
    }

    void trackProfileLogin(String profileId) {
        if (!_isOmnitureEnabled) {
            return;
        }

        if (profileId == null) {
            return;
        }

        trackAction(Action.PROFILE_SELECT, ParamNames.LINKTEXT, "select", ParamNames.FEATURE, "profile", ParamNames.PROFILE_SELECTED_ID, getHashOfValue(profileId));
    }

    void trackProfileDelete () {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.PROFILE_DELETE, ParamNames.FEATURE, "parental controls", ParamNames.LINKTEXT, "delete profile");
    }

    void trackPlaybackStarted(BaseItemModel item, boolean isStreaming) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackPlaybackStarted(item, isStreaming, (float) item.getCurrentPosition(), DEFAULT_LANGUAGE);
    }

    void trackPlaybackStarted(BaseItemModel item, boolean isStreaming, float progress, String code) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper == null) {
            _heartbeatAnalyticsWrapper = new HeartbeatAnalyticsWrapper();
        }

        _heartbeatAnalyticsWrapper.trackPlaybackStarted(item, isStreaming, progress, code);
    }

    void trackPlaybackPaused() {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackPlaybackPaused();
        }
    }

    void updatePlaybackProgress(long progress) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.updatePlaybackProgress(progress);
        }
    }

    void trackPlaybackCompleted() {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackPlaybackCompleted();
        }
    }

    void trackPlaybackEnded() {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackPlaybackEnded();
        }
    }

    void trackBufferingStarted() {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackBufferingStarted();
        }
    }

    void trackBufferingEnded() {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackBufferingEnded();
        }
    }

    void trackSeekStarted() {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackSeekStarted();
        }
    }

    void trackSeekEnded() {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackSeekEnded();
        }
    }

    void trackBookPagesOpened(List<Page> pages) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackBookPagesOpened(pages);
        }
    }

    void trackBookOpened(BaseItemModel item) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper == null) {
            _heartbeatAnalyticsWrapper = new HeartbeatAnalyticsWrapper();
        }

        _heartbeatAnalyticsWrapper.trackBookOpened(item);
    }

    void trackBookClosed(boolean isCompleted) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackBookClosed(isCompleted);
        }
    }

    void trackBookPing(int progress) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_heartbeatAnalyticsWrapper != null) {
            _heartbeatAnalyticsWrapper.trackBookPing(progress);
        }
    }

    void trackPlayerLanguageChanged(BaseItemModel model, boolean isDownloaded, float position, String selectedLanguage, boolean isAudio) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(isAudio ? Action.LANGUAGE_CHANGE : Action.SUBTITLE_CHANGE, isAudio ? ParamNames.MEDIA_LANGUAGE : ParamNames.MEDIA_SUBTITLE, selectedLanguage);

        if (isAudio) {
            trackPlaybackEnded();
            trackPlaybackStarted(model, isDownloaded, position, selectedLanguage);
        }
    }

    void trackEndCardPlayAction(boolean autoPlayActive, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        if (_currentPageCoreId == null && title == null) {
            return;
        }

        if (autoPlayActive) {
            trackAction(Action.UPNEXT_AUTOPLAY, ParamNames.LINKTEXT, "auto play", ParamNames.PLAY_TYPE, "autoplay", ParamNames.FEATURE, ParamNames.FEATURE_UP_NEXT, ParamNames.CORE_ID, _currentPageCoreId, ParamNames.TITLE, title);
        }
        else {
            trackAction(Action.UPNEXT_MANUALPLAY, ParamNames.LINKTEXT, "manual play", ParamNames.PLAY_TYPE, "click", ParamNames.FEATURE, ParamNames.FEATURE_UP_NEXT, ParamNames.CORE_ID, _currentPageCoreId, ParamNames.TITLE, title);
        }
    }

    void trackEndCardViewAction(String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.UPNEXT_SHOWN, ParamNames.LINKTEXT, "display", ParamNames.FEATURE, ParamNames.FEATURE_UP_NEXT, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackEndCardYouMayLikeAction(String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }

        trackAction(Action.UPNEXT_YOUMAYLIKE, ParamNames.LINKTEXT, "you may also like", ParamNames.PLAY_TYPE, "click", ParamNames.FEATURE, ParamNames.FEATURE_UP_NEXT, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackEndCardHide(String coreId, String title) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.UPNEXT_HIDE, ParamNames.LINKTEXT, "hide", ParamNames.PLAY_TYPE, "resume", ParamNames.FEATURE, ParamNames.FEATURE_UP_NEXT, ParamNames.CORE_ID, coreId, ParamNames.TITLE, title);
    }

    void trackError(String errorCode, String errorText) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(Action.ERROR, ParamNames.ERROR_ID, errorCode, ParamNames.ERROR_MESSAGE, errorText);
    }

    void trackCreateAccount() {
        trackAction(Action.CREATE_ACCOUNT, ParamNames.FEATURE, ParamNames.ACCOUNT);
    }

    void trackMarketingCreateAccount() {
        trackAction(Action.FOOTER_STARTFREETRIAL, ParamNames.LINKTEXT, ParamNames.FOOTER_START_FREE_TRIAL_LINK, ParamNames.FEATURE, ParamNames.MARKETING_HOMEPAGE_FEATURE);
    }

    void trackMarketingLogin() {
        trackAction(Action.FOOTER_LOGIN, ParamNames.LINKTEXT, ParamNames.FOOTER_LOGIN_LINK, ParamNames.FEATURE, ParamNames.MARKETING_HOMEPAGE_FEATURE);
    }

    void trackMarketingTOS() {
        trackAction(Action.FOOTER_TOS, ParamNames.LINKTEXT, ParamNames.FOOTER_TOS_LINK, ParamNames.FEATURE, ParamNames.MARKETING_HOMEPAGE_FEATURE);
    }

    void trackCancelCreateAccount() {
        trackAction(Action.CANCEL_CREATE_ACCOUNT, ParamNames.FEATURE, ParamNames.ACCOUNT);
    }

    private void trackAction(Action action, String ... params) {
        if (!_isOmnitureEnabled) {
            return;
        }
        trackAction(action.getValue(), params);
    }

    private void trackAction(String action, String ... params) {
        if (!_isOmnitureEnabled) {
            return;
        }
        Map<String, Object> data = buildContextData(params);
        Analytics.trackAction(action, data);
        Log.d(TAG, String.format("trackAction: %s %s", action, params.length > 0 ? Arrays.toString(params) : ""));
    }

    private Map<String, Object> buildContextData(String ... params) {

        HashMap<String, Object> data = (HashMap<String, Object>) buildContextData();

        for (int i = 0; i < params.length; i++) {
            data.put(params[i], (i + 1) < params.length ? params[++i] : "");
        }

        return data;
    }

    private Map<String, Object> buildContextData() {
        AuthManager authmgr = horizonApp.getAuthManager();
        HorizonPreferences preferences = horizonApp.getPreferences();
        String hashedUserId = null;

        Map<String, Object> data = new HashMap<>();
        data.put(ParamNames.MARKET, horizonApp.getConfig().getAvailableProduct().toLowerCase());
        data.put(ParamNames.PLATFORM, horizonApp.getDeviceOS().toLowerCase());
        data.put(ParamNames.VERSION, horizonApp.getAppVersion());
        data.put(ParamNames.DEVICE_ID, horizonApp.getDeviceId_2());
        data.put(ParamNames.CONNECTION_TYPE, ConnectionManager.getConnectionType(HorizonApp.getCurrentActivity()));
        data.put(ParamNames.DEVICE_NAME, horizonApp.getDeviceName());
        data.put(ParamNames.DEVICE_MODEL, horizonApp.getDeviceName());
        data.put(ParamNames.VIEW_METHOD, ConnectionManager.isOnline() ? "true" : "false");
        data.put(ParamNames.DAY_HOUR_MINUTE, generateDayHourMinute().toLowerCase());
        data.put(ParamNames.S_TIMESTAMP_EPOCH, Long.toString(System.currentTimeMillis()/1000));
        data.put(ParamNames.TIMESTAMP, Utils.getCurrentDateTime("dd/MM/yyyy HH:mm:ss"));
        data.put(ParamNames.PAGE_TITLE, _currentPageName);

        if (_currentPageCoreId != null) {
            data.put(ParamNames.CORE_ID, _currentPageCoreId);
        }

        if (preferences.isSignedIn()) {
            data.put(ParamNames.CSG_SUBSCRIBER_ID, getHashOfValue(preferences.getCsgSubscriberId()));
            data.put(ParamNames.CSG_VIEWING_PLAN_ID, preferences.getCsgViewingPlanId());
            data.put(ParamNames.CSG_PRICING_PLAN, preferences.getCsgPricingPlanId());
            data.put(ParamNames.CSG_PRICING_PLAN_TYPE, preferences.getCsgPricingPlanType());
            data.put(ParamNames.ACCOUNT_STATUS, convertAccountStatusToStringInt(preferences.getSubscriptionStatus()));

            String guestId = horizonApp.getGuestId();
            if (guestId != null) {
                if (!guestId.equals(_lastGuestId)) {
                    _lastGuestId = guestId;
                    _hashedGuestId = getHashOfValue(guestId);
                }
                data.put(ParamNames.GUEST_ID, _hashedGuestId);
                hashedUserId = _hashedGuestId;
            }

            data.put(ParamNames.MEMBERSHIP_ID, getHashOfValue(preferences.getMemberId()));
            data.put(ParamNames.JOIN_DATE, getJoinDate());

            ProfileModel activeProfile = authmgr.getActiveProfile();
            if (activeProfile != null) {
                data.put(ParamNames.PROFILE_ID, getHashOfValue(activeProfile.getId()));
                data.put(ParamNames.PROFILE_IS_OWNER, activeProfile.isOwner() ? "true" : "false");
            }
        }

        if (hashedUserId == null) {
            hashedUserId = horizonApp.getDeviceId_2();
        }

        //Remembers the last user identifier seen
        if (hashedUserId != null && !hashedUserId.equals(_lastUserId)) {
            Log.d(TAG, "setUserIdentifier: " + hashedUserId);
            _lastUserId = hashedUserId;
        }

        return data;
    }

    private String getJoinDate() {
        String createDate = horizonApp.getPreferences().getMemberSince();
        try {
            Calendar cal = Utils.getCalendarForIso8601Date(createDate);
            SimpleDateFormat simpleDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (cal != null) {
                return simpleDF.format(cal.getTime());
            }
        } catch (Exception ex) {
            Log.d(TAG, "date format exception " + ex);
        }
        return createDate;
    }

    private Map<String, String> buildHeartbeatContextData() {
        Map<String, Object> data = buildContextData();
        Map<String, String> metadata = new HashMap<>();

        for (Map.Entry<String, Object> entry : data.entrySet()) {
            if (entry.getValue() instanceof String) {
                metadata.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return metadata;
    }

    private class HeartbeatAnalyticsWrapper implements MediaHeartbeat.MediaHeartbeatDelegate {
        private final String TAG = HeartbeatAnalyticsWrapper.class.getSimpleName();

        private long _progress = 0;
        private BaseItemModel _item;
        private boolean _isStreaming;
        private boolean _sessionStarted;
        private MediaHeartbeat _heartbeat;
        private MediaHeartbeatConfig _heartbeatConfig;
        private int _lastChapterIndex;
        private boolean _lastChapterWasOnLastPage;

        //METADATA KEYS
        private final String METADATA_ID = "a.media.name";
        private final String METADATA_SHOW_NAME = "a.media.show";
        private final String METADATA_SEASON_NUMBER = "a.media.season";
        private final String METADATA_EPISODE_NUMBER = "a.media.episode";
        private final String METADATA_CONTENT_STREAM_TYPE = "a.contentType";
        private final String METADATA_TYPE = "a.media.showtype";
        private final String METADATA_AUDIO_LANGUAGE = "a.media.mvpd";
        private final String METADATA_NAME = "a.media.friendlyName";
        private final String METADATA_FORMAT = "a.media.format";
        private final String METADATA_NETWORK = "a.media.network";
        private final String METADATA_VIDEO_LENGTH = "a.media.length";
        private final String METADATA_VIDEO_INITIATE = "a.media.view";
        private final String METADATA_CONTENTTYPE = "contenttype";
        private final String METADATA_ASSETS = "a.media.asset";

        private final String FORMAT_STREAMING = "stream";
        private final String FORMAT_DOWNLOADED = "download";
        //END METADATA KEYS

        @Override
        public Double getCurrentPlaybackTime() {
            return (double) _progress;
        }

        @Override
        public MediaObject getQoSObject() {
            return MediaHeartbeat.createQoSObject(0L, 0D, 0D, 0L);
        }

        private Queue<Integer> offlineQueue = new ConcurrentLinkedQueue<>();

        private HeartbeatAnalyticsWrapper () {
            if (_heartbeatConfig == null) {
                _heartbeatConfig = new MediaHeartbeatConfig();
                _heartbeatConfig.trackingServer = "heartbeat.analytics.example";
                _heartbeatConfig.appVersion = horizonApp.getAppVersion();
                _heartbeatConfig.playerName = "DisneyLife Player";
                _heartbeatConfig.ssl = true;
                _heartbeatConfig.ovp = "disney-life";
                _heartbeatConfig.channel = "DisneyLife";
                _heartbeatConfig.debugLogging = false;
                _heartbeat = new MediaHeartbeat(this, _heartbeatConfig);
            }
        }

        private void initPlaybackSession(BaseItemModel item, boolean isStreaming, float progress, String code) {
            if (!_isOmnitureEnabled) {
                return;
            }
            _item = item;
            _isStreaming = isStreaming;
            _progress = (long)progress;

            double length = 0;
            String contentType = "vod";
            String contentStreamType = isStreaming ? "vod" : FORMAT_DOWNLOADED;
            String showName;
            String groupingHint;
            int trackNumber = -1;
            String contentTypeCode = "3";

            showName = item.getName();
            groupingHint = item.getName();
            _currentPageCoreId = item.getId();

            if (item instanceof MovieItemModel) {
                MovieItemModel movieModel = (MovieItemModel)item;
                length = movieModel.getLength();
                contentTypeCode = "3"; //This is the content type code for Movie // other features, programmes, others are also part of this - but doesn't have info to differentiate.
            }
            else if (item instanceof SongItemModel) {
                SongItemModel songModel = (SongItemModel)item;
                length = songModel.getLength();
                contentStreamType = isStreaming ? FORMAT_STREAMING : FORMAT_DOWNLOADED;
                showName = songModel.getAlbumName();
                trackNumber = songModel.getTrackNumber();
                _currentPageCoreId = songModel.getId();
                contentTypeCode = "16"; //This is the content type code for Music

            }
            else if (item instanceof EpisodeItemModel) {
                EpisodeItemModel episodeModel = (EpisodeItemModel)item;
                length = episodeModel.getLength();
                showName = episodeModel.getShowName();
                _currentPageCoreId = episodeModel.getShowId();
                contentTypeCode = "8";//This is the content type code for Episodes
            }
            else if (item instanceof BookItemModel) {
                BookItemModel bookItemModel = (BookItemModel)item;
                if (bookItemModel.getLocalizations().size() > bookItemModel.getSelectedBookNumber()) {
                    BookLocalizationModel selectedLocalization = bookItemModel.getLocalizations().get(bookItemModel.getSelectedBookNumber());
                    if (TextUtils.isDigitsOnly(selectedLocalization.getPageCount())) {
                        length = Integer.parseInt(selectedLocalization.getPageCount());
                    }
                }
                contentType = "vod";
                contentStreamType = FORMAT_DOWNLOADED;
                groupingHint = "not-set";
                contentTypeCode = "0";//This is the content type code for other
            }
            else if (item instanceof VideoItemModel) {
                VideoItemModel videoModel = (VideoItemModel)item;
                length = videoModel.getLength();
                contentTypeCode = "5"; //This is the content type code for other video;
            }

            if (item instanceof LiveItemModel) {
                length = 86400;
                contentType = "linear";
                contentStreamType = "linear";
                contentTypeCode = "32";// This is the content type code for LIVE
            }

            Log.d(TAG, String.format("mediaInfo: %s %s %f %s", item.getName(), item.getId(), length, contentType));

            MediaObject mediaInfo = MediaHeartbeat.createMediaObject(item.getName(), item.getId(), length, contentType);

            if (isStreaming) {
                HashMap<String, String> metadata = new HashMap<String, String>(buildStreamingMetadata(item, code, contentStreamType, length, contentType, groupingHint, contentTypeCode, showName));
                if (trackNumber != -1)
                    metadata.put("trackNumber",String.valueOf(trackNumber));
                trackSessionStartForStream(mediaInfo, metadata);
            }
            else {
                trackSessionStartForDownloads(contentTypeCode, mediaInfo, buildDownloadMetaData(item, (int) Math.round(length), contentType, showName));
            }

            _sessionStarted = true;
        }

        private void trackSessionStartForStream(MediaObject mediaInfo, HashMap<String, String> metadata) {
            _heartbeat.trackSessionStart(mediaInfo, metadata);
        }

        private void trackSessionStartForDownloads(String finalContentTypeCode, MediaObject mediaInfo, HeartBeatDataModelParams dataModelParams) {
            HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_SESSION_START, finalContentTypeCode, mediaInfo, dataModelParams);
            saveHeartBeatDataModel(dataModel);
        }

        private void trackPlaybackStarted(BaseItemModel item, boolean isStreaming, float progress, String code) {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (!_sessionStarted) {
                initPlaybackSession(item, isStreaming, progress, code);
            }

            if (_sessionStarted) {
                Log.d(TAG, "trackPlay: " + _item.getName());

                //For Streaming use trackPlay API
                if (_isStreaming) {
                    _heartbeat.trackPlay();
                }
                //For Download save a play event locally
                else {
                    HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_PLAY, null, null, null);
                    saveHeartBeatDataModel(dataModel);
                }
            }
        }

        private void trackPlaybackPaused() {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (_sessionStarted) {
                Log.d(TAG, "trackPause: " + _item.getName());
                if (_isStreaming) {
                    _heartbeat.trackPause();
                }
                else {
                    HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_PAUSE, null, null, null);
                    saveHeartBeatDataModel(dataModel);
                }
            }
        }

        private void updatePlaybackProgress(long progress) {
            if (!_isOmnitureEnabled) {
                return;
            }
            _progress = progress;

            if (!_isStreaming) {
                if (_progress % 10 == 0) {
                    HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_PING, null, null, null);
                    saveHeartBeatDataModel(dataModel);
                }
            }
        }

        private void trackPlaybackCompleted() {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (_sessionStarted) {
                Log.d(TAG, "trackComplete: " + _item.getName());
                if (_isStreaming) {
                    _heartbeat.trackComplete();
                }
                else {
                    HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_SESSION_COMPLETE, null, null, null);
                    saveHeartBeatDataModel(dataModel);
                }
                _sessionStarted = false;
            }
        }

        private void trackPlaybackEnded() {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (_sessionStarted) {
                Log.d(TAG, "trackSessionEnd: " + _item.getName());
                if (_isStreaming) {
                    _heartbeat.trackSessionEnd();
                }
                else {
                    HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_SESSION_END, null, null, null);
                    saveHeartBeatDataModel(dataModel);
                }
                _sessionStarted = false;
                _progress = 0;
            }
        }

        private void trackBufferingStarted() {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (_sessionStarted) {
                Log.d(TAG, "trackBufferStart: " + _item.getName());
                _heartbeat.trackEvent(MediaHeartbeat.Event.BufferStart, null, null);
            }
        }

        private void trackBufferingEnded() {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (_sessionStarted) {
                Log.d(TAG, "trackBufferComplete: " + _item.getName());
                _heartbeat.trackEvent(MediaHeartbeat.Event.BufferComplete, null, null);
            }
        }

        private void trackSeekStarted() {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (_sessionStarted) {
                Log.d(TAG, "trackSeekStarted: " + _item.getName());
                _heartbeat.trackEvent(MediaHeartbeat.Event.SeekStart, null, null);
            }
        }

        private void trackSeekEnded() {
            if (!_isOmnitureEnabled) {
                return;
            }
            if (_sessionStarted) {
                Log.d(TAG, "trackSeekEnded: " + _item.getName());
                _heartbeat.trackEvent(MediaHeartbeat.Event.SeekComplete, null, null);
            }
        }

        private void trackBookOpened(BaseItemModel item) {
            if (!_isOmnitureEnabled) {
                return;
            }
            Log.d(TAG, "trackBookOpened");
            _lastChapterIndex = -1;
            _lastChapterWasOnLastPage = false;

            if (!_sessionStarted) {
                initPlaybackSession(item, false, 0, "English");
            }

            if (_isStreaming) {
                _heartbeat.trackPlay();
            }
            else {
                HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_PLAY, null, null, null);
                saveHeartBeatDataModel(dataModel);
            }
        }

        private void trackBookClosed(boolean isCompleted) {
            if (!_isOmnitureEnabled) {
                return;
            }

            Log.d(TAG, "trackBookClosed");

            if (_lastChapterIndex != -1) {
                MediaHeartbeat.Event event = _lastChapterWasOnLastPage ? MediaHeartbeat.Event.ChapterComplete : MediaHeartbeat.Event.ChapterSkip;
                _heartbeat.trackEvent(event, null, null);
                Log.d(TAG, "trackEvent: " + event.name());
            }

            if (isCompleted) {
                HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_SESSION_COMPLETE, null, null, null);
                saveHeartBeatDataModel(dataModel);
            }
            else {
                HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_SESSION_END, null, null, null);
                saveHeartBeatDataModel(dataModel);
            }

            _sessionStarted = false;
            _lastChapterIndex = -1;
            _lastChapterWasOnLastPage = false;
        }

        private void trackBookPing(int progress) {
            if (!_isOmnitureEnabled) {
                return;
            }
            _progress = progress;

            if (!_isStreaming) {
                HeartBeatDataModel dataModel = buildHeartbeatDataModel(Events.EVENT_PING, null, null, null);
                saveHeartBeatDataModel(dataModel);
            }
        }

        private void trackBookPagesOpened(List<Page> pages) {
            if (!_isOmnitureEnabled) {
                return;
            }

            Log.d(TAG, "trackBookPagesOpened: " + pages.toString());
            Page currentPage = pages.get(0);
            Page lastPage = pages.size() > 1 ? pages.get(1) : pages.get(0);

            if (_lastChapterIndex != currentPage.getSpineItemIndex() && _lastChapterIndex != lastPage.getSpineItemIndex()) {
                if (_lastChapterIndex != -1) {
                    MediaHeartbeat.Event event = _lastChapterWasOnLastPage ? MediaHeartbeat.Event.ChapterComplete : MediaHeartbeat.Event.ChapterSkip;
                    _heartbeat.trackEvent(event, null, null);
                    Log.d(TAG, "trackEvent: " + event.name());
                }

                MediaObject currentChapterInfo =
                        MediaHeartbeat.createChapterObject(currentPage.getIdref(), (long) currentPage.getSpineItemIndex(), (double) currentPage.getSpineItemPageCount(), System.currentTimeMillis() / 1000.0);
                _heartbeat.trackEvent(MediaHeartbeat.Event.ChapterStart, currentChapterInfo, null);
                Log.d(TAG, "trackEvent: ChapterStart - " + currentPage.getIdref());

                if (currentPage.getSpineItemIndex() != lastPage.getSpineItemIndex()) {
                    _heartbeat.trackEvent(MediaHeartbeat.Event.ChapterComplete, null, null);
                    Log.d(TAG, "trackEvent: ChapterComplete");

                    MediaObject lastChapterInfo = MediaHeartbeat.createChapterObject(lastPage.getIdref(), (long) lastPage.getSpineItemIndex(), (double) lastPage.getSpineItemPageCount(), System.currentTimeMillis() / 1000.0);
                    _heartbeat.trackEvent(MediaHeartbeat.Event.ChapterStart, lastChapterInfo, null);
                    Log.d(TAG, "trackEvent: ChapterStart - " + lastPage.getIdref());
                }
            }

            _lastChapterIndex = lastPage.getSpineItemIndex();
            _lastChapterWasOnLastPage = lastPage.getSpineItemPageIndex() == (lastPage.getSpineItemPageCount() - 1);
        }

        private HeartBeatDataModel buildHeartbeatDataModel(String eventType, String finalContentTypeCode, MediaObject mediaInfo, HeartBeatDataModelParams params) {
            HeartBeatDataModel dataModel = new HeartBeatDataModel();
            dataModel.setEventType(eventType);

            PlayerTime playerTime = new PlayerTime();
            playerTime.setTimestamp(System.currentTimeMillis());
            playerTime.setPlayHead(_progress);

            dataModel.setPlayerTime(playerTime);
            if (eventType.equals(Events.EVENT_SESSION_START)) {
                dataModel.setParams(params);
                dataModel.setCustomMetadata(buildCustomDataForDownloads(finalContentTypeCode));
            }
            return dataModel;
        }

        private HashMap<String, String> buildCustomDataForDownloads(String contentTypeCode) {
            AuthManager authmgr = horizonApp.getAuthManager();
            HorizonPreferences preferences = horizonApp.getPreferences();
            HashMap<String, String> data = new HashMap<>();

            data.put(DownloadParams.D_CUSTOM_MARKET, horizonApp.getConfig().getAvailableProduct().toLowerCase());
            data.put(DownloadParams.D_CUSTOM_PLATFORM, horizonApp.getDeviceOS().toLowerCase());
            data.put(DownloadParams.D_CUSTOM_VERSION, horizonApp.getAppVersion());
            data.put(DownloadParams.D_CUSTOM_DEVICE_ID, horizonApp.getDeviceId_2());
            data.put(DownloadParams.D_CUSTOM_DEVICE_NAME, horizonApp.getDeviceName());
            data.put(DownloadParams.D_CUSTOM_GUEST_ID, _hashedGuestId);

            if (authmgr != null) {
                ProfileModel activeProfile = authmgr.getActiveProfile();
                if (activeProfile != null) {
                    data.put(DownloadParams.D_CUSTOM_PROFILE_ID, getHashOfValue(activeProfile.getId()));
                    data.put(DownloadParams.D_CUSTOM_HOUSEHOLD, (activeProfile.isOwner()) ? "true" : "false");
                }
                data.put(DownloadParams.D_CUSTOM_MEMBERSHIP_ID, getHashOfValue(authmgr.getMemberId()));
            }

            data.put(DownloadParams.D_CUSTOM_SUBSCRIBER_ID, getHashOfValue(preferences.getCsgSubscriberId()));
            data.put(DownloadParams.D_CUSTOM_JOINDATE, getJoinDate());

            data.put(DownloadParams.D_CUSTOM_ACCOUNTSTATUS, convertAccountStatusToStringInt(preferences.getSubscriptionStatus()));
            if (preferences.isSignedIn()) {
                data.put(DownloadParams.D_CUSTOM_VIEWPLAN_ID, preferences.getCsgViewingPlanId());
                data.put(DownloadParams.D_CUSTOM_PRICINGPLAN_TYPE, preferences.getCsgPricingPlanType());
            }

            data.put(DownloadParams.D_CUSTOM_PAGE, "/player");
            data.put(DownloadParams.D_CUSTOM_CONNECTION, ConnectionManager.getConnectionType(HorizonApp.getCurrentActivity()));
            data.put(DownloadParams.D_CUSTOM_DAYHOURMINUTE, generateDayHourMinute().toLowerCase());
            data.put(DownloadParams.D_CUSTOM_CONTENTTYPE, contentTypeCode);
            data.put(DownloadParams.D_CUSTOM_CORE_ID, _item.getId());
            data.put(DownloadParams.D_CUSTOM_TSTAMP, Utils.getCurrentDateTime("dd/MM/yyyy HH:mm:ss"));
            data.put(DownloadParams.D_CUSTOM_VIEWMETHOD, ConnectionManager.isOnline() ? "online" : "offline");

            return data;
        }

        private HeartBeatDataModelParams buildDownloadMetaData(BaseItemModel item, int mediaLength, String contentType, String groupingHint) {
            HeartBeatDataModelParams dataModelParams = new HeartBeatDataModelParams();
            dataModelParams.mediaDownloaded = true;
            dataModelParams.trackingServer = "collection.analytics.example";
            dataModelParams.mediaId = item.getId();
            dataModelParams.mediaLength = mediaLength;
            dataModelParams.contentType = contentType;
            dataModelParams.playerName = "DisneyLife Player";
            dataModelParams.mediaChannel = "DisneyLife";
            dataModelParams.cloudId = "YOUR_ADOBE_ORG_ID@AdobeOrg";
            dataModelParams.reportingSuite = BackendSelectorConstants.getAdobeHeartBeatReportingSuite();
            dataModelParams.visitorId = visitorId;
            dataModelParams.enableSsl = true;
            dataModelParams.mediaName = item.getName();
            dataModelParams.mediaShow = groupingHint;
            if (item instanceof EpisodeItemModel) {
                dataModelParams.mediaSeason = Integer.toString(((EpisodeItemModel) item).getSeasonNumber());
                dataModelParams.mediaEpisode = Integer.toString(((EpisodeItemModel) item).getEpisodeNumber());
            }
            dataModelParams.mediaStreamType = item instanceof SongItemModel ? "audio" : "video";
            dataModelParams.mediaStreamFormat = "download";

            dataModelParams.mediaSdkVersion = "va-api-0.0.0";
            return dataModelParams;
        }

        private HashMap<String, String> buildStreamingMetadata(BaseItemModel item, String code, String contentStreamType, double length, String contentType, String groupingHint, String contentTypeCode, String showName) {
            HashMap<String, String> metadataDict = new HashMap<>();
            metadataDict.put(METADATA_ID, item.getId());
            metadataDict.put(METADATA_TYPE, item.getType());
            metadataDict.put(METADATA_AUDIO_LANGUAGE, code.toLowerCase());
            metadataDict.put(METADATA_VIDEO_INITIATE, "TRUE");
            metadataDict.put(METADATA_FORMAT, contentStreamType);
            metadataDict.put(METADATA_NAME, groupingHint);

            if (item instanceof LiveItemModel) {
                metadataDict.put(METADATA_VIDEO_LENGTH, Integer.toString((int) length));
            }
            else {
                metadataDict.put(METADATA_VIDEO_LENGTH, Double.toString(length));
            }
            metadataDict.put(METADATA_CONTENT_STREAM_TYPE, contentType);
            metadataDict.put(METADATA_CONTENTTYPE, contentTypeCode);
            metadataDict.put(METADATA_SHOW_NAME, showName);
            metadataDict.put(METADATA_ASSETS, item.getId());

            if (item.getId().equals("not-set")) {
                metadataDict.put(METADATA_NETWORK, item.getName());
            }

            if (item instanceof EpisodeItemModel) {
                metadataDict.put(METADATA_SEASON_NUMBER, Integer.toString(((EpisodeItemModel) item).getSeasonNumber()));
                metadataDict.put(METADATA_EPISODE_NUMBER, Integer.toString(((EpisodeItemModel) item).getEpisodeNumber()));
            }

            metadataDict.putAll(buildHeartbeatContextData());

            Log.d(TAG, "metadata: " + metadataDict.toString());

            return metadataDict;
        }

        private void saveHeartBeatDataModel(HeartBeatDataModel dataModel) {
            Log.d(TAG, "Reporting saved locally for event " + dataModel.getEventType());
            HorizonPreferences preferences = horizonApp.getPreferences();
            int reportingCount = preferences.getDownloadReportingCount();

            if (dataModel.getEventType().equals(Events.EVENT_SESSION_START)) {
                reportingCount += 1;
                preferences.setDownloadReportingCount(reportingCount);
            }

            ArrayList<HeartBeatDataModel> existingModels = null;
            if (reportingCount > 0) {
                existingModels = retrieveExistingDataModel(preferences, reportingCount);
            }

            if (existingModels == null) {
                existingModels = new ArrayList<>();
            }
            existingModels.add(dataModel);

            preferences.setDownloadReporting(reportingCount, new Gson().toJson(existingModels));

            if (!(dataModel.getEventType().equals(Events.EVENT_SESSION_END) || dataModel.getEventType().equals(Events.EVENT_SESSION_COMPLETE))) {
                return;
            }

            //Don't retry sending failed messages if offline
            if (ConnectionManager.isNetworkAvailable(horizonApp)) {
                Log.d(TAG, "Network available send all reportings");
                sendHeartbeatEvent(reportingCount, 0, existingModels);
            }
        }

        private ArrayList<HeartBeatDataModel> retrieveExistingDataModel(HorizonPreferences preferences, int reportingCount) {
            Type typeToken = new TypeToken<List<HeartBeatDataModel>> () {}.getType();
            JsonParser parser = new JsonParser();
            String value = preferences.getDownloadReporting(reportingCount);

            JsonArray array = null;
            if (value != null) {
                array = parser.parse(value).getAsJsonArray();
            }
            return new Gson().fromJson(array, typeToken);
        }

        void sendHeartbeatEvent(final int reportingCount, final int retryCount, final ArrayList<HeartBeatDataModel> models) {
            if (offlineQueue.contains(reportingCount)) {
                Log.d(TAG, "Requesting to send event already queued.");
                return;
            }
            offlineQueue.add(reportingCount);
            final int count = retryCount + 1;
            horizonApp.getHttpClient().postAdobeHeartBeatEvent(models, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject response) {
                    offlineQueue.remove(reportingCount);
                    Log.d(TAG, "Reporting sent successfully");
                    updateReportingSharedPreference(reportingCount);
                }

            }, new Response.Listener<HorizonHttpError>() {
                @Override
                public void onResponse(HorizonHttpError error) {
                    offlineQueue.remove(reportingCount);
                    if (count < DOWNLOAD_REPORTING_RETRY_COUNT) {
                        Log.d(TAG, "Retry sending failed reporting");
                        sendHeartbeatEvent(reportingCount, count, models);
                    }
                    else {
                        updateReportingSharedPreference(reportingCount);
                    }
                }
            });
        }

        private void updateReportingSharedPreference(int reportingCount) {
            Log.d(TAG, "Removing shared pref stored reporting");
            horizonApp.getPreferences().deletePreferenceKey(String.format("download_reporting_%d", reportingCount));

            if (reportingCount > 0) {
                if (horizonApp.getPreferences().getDownloadReportingCount() == reportingCount) {
                    horizonApp.getPreferences().setDownloadReportingCount((reportingCount - 1));
                }
            }
            else {
                horizonApp.getPreferences().deletePreferenceKey("download_reporting_count");
            }
        }
    }

    private String generateDayHourMinute() {
        Calendar now = Calendar.getInstance();
        return String.format("%tA:%tH:%tM", now, now, now).toLowerCase();
    }

    private String convertAccountStatusToStringInt(String subStatus) {
        String retVal = "0";
        switch (subStatus) {
            case "expired":
                retVal =  "2";
                break;
            case "incomplete":
                retVal =  "1";
                break;
            case "active":
                retVal =  "3";
                break;
        }
        return retVal;
    }

    private String getHashOfValue(String value) {
        String hash = "";
        try {
            hash = SecurePreferences.getSHAHash(value);
        } catch (Exception e) {
            Log.e(TAG, "Error getting hash of: " + value);
        }
        return hash;
    }

    public void onOnline() {
        if (_heartbeatAnalyticsWrapper == null) {
            _heartbeatAnalyticsWrapper = new HeartbeatAnalyticsWrapper();
        }
        int reportingCount = horizonApp.getPreferences().getDownloadReportingCount();
        int activeCount = (_heartbeatAnalyticsWrapper._sessionStarted && !_heartbeatAnalyticsWrapper._isStreaming) ? reportingCount : 0;
        while (reportingCount > 0) {
            ArrayList<HeartBeatDataModel> models = _heartbeatAnalyticsWrapper.retrieveExistingDataModel(HorizonApp.getInstance().getPreferences(), reportingCount);
            boolean shouldReport = shouldSubmitOfflineRecord(models);

            if (shouldReport) {
                _heartbeatAnalyticsWrapper.sendHeartbeatEvent(reportingCount, 0, models);
            }
            //Don't report this but delete from pref as well.
            else if (reportingCount != activeCount) {
                horizonApp.getPreferences().deletePreferenceKey(String.format("download_reporting_%d", reportingCount));
            }
            reportingCount--;
        }
    }

    private boolean shouldSubmitOfflineRecord(ArrayList<HeartBeatDataModel> models) {
        if (models == null || models.size() == 0) {
            return false;
        }
        for (int i = models.size() - 1; i >= 0 ; i--) {
            if (models.get(i).getEventType().equals("sessionComplete") || models.get(i).getEventType().equals("sessionEnd")) {
                return true;
            }
        }
        return false;
    }

    public static class DownloadParams {
        static final String D_CUSTOM_MARKET = "market";
        static final String D_CUSTOM_PLATFORM = "platform";
        static final String D_CUSTOM_VERSION = "version";
        static final String D_CUSTOM_DEVICE_ID = "deviceid";
        static final String D_CUSTOM_DEVICE_NAME = "devicename";
        static final String D_CUSTOM_GUEST_ID = "guestid";
        static final String D_CUSTOM_PROFILE_ID = "profileid";
        static final String D_CUSTOM_MEMBERSHIP_ID = "membershipid";
        static final String D_CUSTOM_SUBSCRIBER_ID = "subscriberid";
        static final String D_CUSTOM_JOINDATE = "joindate";
        static final String D_CUSTOM_HOUSEHOLD = "headhousehold";
        static final String D_CUSTOM_ACCOUNTSTATUS = "accountstatus";
        static final String D_CUSTOM_VIEWPLAN_ID = "viewingplanid";
        static final String D_CUSTOM_PRICINGPLAN_TYPE = "pricingplantype";
        static final String D_CUSTOM_PAGE = "page";
        static final String D_CUSTOM_CONNECTION = "connection";
        static final String D_CUSTOM_DAYHOURMINUTE = "dayhourminute";
        static final String D_CUSTOM_CONTENTTYPE = "contenttype";
        static final String D_CUSTOM_CORE_ID = "coreid";
        static final String D_CUSTOM_TSTAMP ="tstamp";
        static final String D_CUSTOM_VIEWMETHOD = "viewmethod";
    }

    private static class Events {
        static final String EVENT_PAUSE = "pause";
        static final String EVENT_PING = "ping";
        static final String EVENT_PLAY = "play";
        static final String EVENT_SESSION_COMPLETE = "sessionComplete";
        static final String EVENT_SESSION_END = "sessionEnd";
        static final String EVENT_SESSION_START = "sessionStart";
    }

    private static class ParamNames {

        private static final String S_TIMESTAMP_EPOCH = "s.timestamp";
        private static final String TIMESTAMP = "tstamp";

        //Client Specific
        private static final String MARKET = "market";
        private static final String PLATFORM = "platform";
        private static final String VERSION = "version";
        private static final String DEVICE_ID = "deviceid";
        private static final String DEVICE_NAME = "devicename";
        private static final String DEVICE_MODEL = "devicemodel";
        private static final String CONNECTION_TYPE = "connection";
        private static final String VIEW_METHOD = "viewmethod";
        private static final String DEVICE_TOKEN = "devicetoken";

        //Custom Attributes
        private static final String GUEST_ID = "guestid";
        private static final String PROFILE_ID = "profileid";
        private static final String PROFILE_IS_OWNER = "headhousehold";
        private static final String PROFILE_AGE = "profileage";

        //DisneyLife Specific
        private static final String MEMBERSHIP_ID = "membershipid";
        private static final String CSG_SUBSCRIBER_ID = "subscriberid";
        private static final String JOIN_DATE = "joindate";
        private static final String JOIN_WEEK = "joinweek";
        private static final String LOGIN_STATUS = "loginstatus";
        private static final String ACCOUNT_STATUS = "accountstatus";
        private static final String CSG_VIEWING_PLAN_ID = "viewingplanid";
        private static final String CSG_PRICING_PLAN = "pricingplan";
        private static final String CSG_PRICING_PLAN_TYPE = "pricingplantype";

        //Page Specific
        private static final String PAGE_TITLE = "page";
        private static final String DAY_HOUR_MINUTE = "dayhourminute";

        //Param Values
        private static final String ON = "on";
        private static final String OFF = "off";
        private static final String NOT_SET = "not-set";
        private static final String SCREEN = "screen";

        //Navigation
        private static final String NAVIGATION = "navigation";
        private static final String NAVBAR = "navbar";
        private static final String DEEPLINK_CAMPAIGN = "deeplinkcampaign";

        //Features
        private static final String FEATURE = "feature";
        private static final String FAVOURITE = "favourite";
        private static final String PROFILE_SELECTED_ID = "profileselectedid";
        private static final String INBOX = "inbox";
        private static final String INBOX_MESSAGE = "inboxmessage";
        private static final String INBOX_TDS_CODE = "tdscode";
        private static final String SEARCH_TERM = "searchterm";
        private static final String SEARCH_TITLE = "searchtitle";
        private static final String SEARCH_CONTENT_TYPE = "searchcontenttype";
        private static final String SEARCH_CORE_ID = "searchcoreid";
        private static final String SEARCH_RESULTS = "searchresults";
        private static final String FEATURE_UP_NEXT = "up next";
        private static final String PARENTAL_CONTROLS_SETTINGS = "parentalcontrol";

        //Downloads
        private static final String DOWNLOAD = "download";
        private static final String TITLE = "title";
        private static final String PLAY_TYPE = "playtype";
        private static final String MEDIA_LANGUAGE = "medialanguage";
        private static final String MEDIA_SUBTITLE = "mediasubtitle";
        private static final String SIGNIN_SOURCE = "signinsource";
        private static final String SIGNUP_TYPE = "signuptype";
        private static final String CORE_ID = "coreid";
        private static final String TILE_POSITION = "tileposition";
        private static final String TILE_CORE_ID = "tilecoreid";
        private static final String TILE_TITLE = "tiletitle";
        private static final String SLIDER_NAME = "slidername";
        private static final String RAIL_POSITION = "railposition";
        private static final String RAIL_NAME = "railname";
        private static final String CONTENT_TYPE_FACET = "contenttypefacet";

        //Device Settings
        private static final String DEVICE_SETTINGS = "devicesettings";
        //Profile
        private static final String AVATAR_NAME = "avatarname";
        //Error Params
        private static final String ERROR_ID = "errorid";
        private static final String ERROR_MESSAGE = "errormessage";

        private static final String ACCOUNT = "account";
        private static final String LINKTEXT = "linktext";

        private static final String COMMS_OPTIN = "commsoptin";

        private static final String SUBSCRIPTION = "subscription";

        private static final String MARKETING_HOMEPAGE_FEATURE = "marketing homepage";
        private static final String FOOTER_LOGIN_LINK = "footer::login";
        private static final String FOOTER_START_FREE_TRIAL_LINK = "footer::start free trial";
        private static final String FOOTER_TOS_LINK = "footer::disneylife terms";
    }

    private enum Action {

        ABOUT                       ("about"),
        AUTO_PLAY                   ("autoplay"),
        BOOK_CLOSE                  ("bookclose"),
        CANCEL_CREATE_ACCOUNT       ("closepopup"),
        CHANGE_AVATAR_PICTURE       ("avatartselected"),
        CREATE_ACCOUNT              ("createaccount"),
        CREATE_PROFILE              ("createprofile"),
        AB_TEST_SET                 ("abtestset"),
        DEEPLINK_VISIT              ("deeplinkvisit"),
        DEVICE_SETTINGS_SET         ("devicesettingsset"),
        DOWNLOAD_COMPLETE           ("downloadcomplete"),
        DOWNLOAD_FAILED             ("downloadfailed"),
        DOWNLOAD_START              ("downloadstart"),
        DOWNLOADS_DELETE            ("downloaddelete"),
        DROPDOWN_CLICK              ("dropdownclick"),
        DROPDOWN_FEATURES           ("dropdownfeatures"),
        DROPDOWN_HELP               ("dropdownhelp"),
        DROPDOWN_LOGIN              ("dropdownlogin"),
        DROPDOWN_SIGNUP             ("dropdownsignup"),
        ERROR                       ("error"),
        FACEBOOK_LOGIN              ("Facebook_login"),
        FAVOURITES_ADD              ("favouritesadd"),
        FAVOURITES_CONTENT_FACETS   ("favscontentfacets"),
        FAVOURITES_REMOVE           ("favouritesremove"),
        FOOTER_LOGIN                ("footer_login"),
        FOOTER_STARTFREETRIAL       ("footer_StartFreeTrial"),
        FOOTER_TOS                  ("footer_disneylifeterms"),
        FUN_FACTS_CLOSE             ("funfactsclose"),
        FUN_FACTS_OPEN              ("funfactsopen"),
        GRID_CLICK                  ("gridclick"),
        GUEST_HELP                  ("guesthelp"),
        GOOGLE_LOGIN                ("Google_login"),
        INBOX_MESSAGE_CLICK         ("inboxmessageclick"),
        INBOX_MESSAGE_OPEN          ("inboxmessageopen"),
        INBOX_MESSAGE_DELETE        ("inboxmessagedelete"),
        INBOX_TDS_DISCOUNT          ("inboxtdsdiscount"),
        LANGUAGE_CHANGE             ("languagechange"),
        LOGIN                       ("login"),
        LOGOUT                      ("logout"),
        MORE_INFO_CLOSE             ("moreinfoclose"),
        MORE_INFO_OPEN              ("moreinfoopen"),
        MUSIC_PLAYER_MAXIMIZE       ("musicplayermaximize"),
        MUSIC_PLAYER_RANDOM         ("musicplayerrandom"),
        MUSIC_PLAYER_REPEAT         ("musicplayerrepeat"),
        NAVBAR_BACK                 ("navbar_back"),
        NAVBAR_BOOKS                ("navbar_books"),
        NAVBAR_HOME                 ("navbar_home"),
        NAVBAR_LIVETV               ("navbar_tv"),
        NAVBAR_MOVIES               ("navbar_movies"),
        NAVBAR_MUSIC                ("navbar_music"),
        NAVBAR_SEARCH               ("search"),
        NAVBAR_SHORTS               ("navbar_shorts"),
        NAVBAR_TV                   ("navbar_tv"),
        ONEID_LOGIN                 ("OneId_login"),
        PLAY_STARTOVER              ("playstartover"),
        PLAY_RESUME                 ("playresume"),
        PLAYBACK_START              ("playbackstart"),
        PRIVACY_POLICY              ("privacypolicy"),
        PRIVACY_NOTICE              ("privacynotice"),
        PROFILE_SELECT              ("profileselect"),
        PROFILE_DELETE              ("parentalprofiledelete"),
        PARENTAL_CONTROLS_SET       ("prtalctrlset"),
        PARENTAL_PROFILE_SELECT     ("parentalprofileselect"),
        REGISTERED_DEVICES_REMOVE   ("devicesremoveall"),
        REMOTE_CONNECT              ("remoteconnect"),
        REMOTE_DISCONNECT           ("remotedisconnect"),
        SIGN_UP_CONFIRMATION        ("confirm"),
        SLIDER_CLICK                ("sliderclick"),
        SUBTITLE_CHANGE             ("subtitlechange"),
        TERMS_OF_USE                ("termsofuse"),
        TRANSACTION_ID              ("transactionid"),

        SETTINGS_WIFI               ("settingswifi"),
        SETTINGS_PUSH               ("settingspush"),
        SETTINGS_LIMIT_SPACE        ("settingslimitspace"),
        SETTINGS_DOWNLOAD_QUALITY   ("downloadquality"),
        SIGNUP_ONEID                ("signupemail"),
        SIGNUP_FACEBOOK             ("signupfacebook"),
        SIGNUP_GOOGLE               ("signupgoogle"),
        MIGRATE_LOGIN               ("migratelogin"),
        MIGRATE_LOGIN_SUCCESS       ("migrateloginsuccess"),

        START_SUBSCRIPTION          ("start-subscription"),
        UPNEXT_SHOWN                ("upnextshown"),
        UPNEXT_AUTOPLAY             ("upnextautoplay"),
        UPNEXT_MANUALPLAY           ("upnextmanualplay"),
        UPNEXT_YOUMAYLIKE           ("upnextyoumaylike"),
        UPNEXT_CONTENT              ("upnextcontent"),
        UPNEXT_HIDE                 ("upnexthide"),
        START_EXPLORING             ("start-exploring");

        private String _value;

        private Action(String value) {
            _value = value;
        }

        public String getValue() {
            return _value;
        }
    }
}
