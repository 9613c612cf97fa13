/*
 * Keeps the user's session, profile and CSG subscription details in memory and mirrors them to
 * HorizonPreferences so they survive restarts. The constructor loads every stored field through
 * loadSessionFromPrefs. A server response enters through setSession, and each single-field setter
 * updates one value. Every mutation ends in saveSessionToPrefs, which rewrites all fields plus an
 * "is_signed_out" flag. Members are package-private, so callers live in the authentication
 * package.
 */
package com.evtetec.disneylife.managers.authentication;

import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.managers.HorizonPreferences;
import com.evtetec.disneylife.utils.StringUtils;
import com.evtetec.disneylife.utils.Utils;
import com.evtetec.horizonhttp.datamodel.session.SocialGuestModel;

import java.util.Calendar;

public class UserSession {
    private static final String TAG = UserSession.class.getSimpleName();
    private HorizonAppBase      _horizonApp;
    private HorizonPreferences _prefs;
    private String _sessionToken;
    private String _guestId;
    private String _csgSubscriberId;
    private String _csgSessionId;
    private String _csgViewingPlanId;
    private String _csgPricingPlanId;
    private String _csgPricingPlanType;
    private String _csgSubscriptionStart;
    private String _memberId;
    private String _memberSince;
    private Calendar _memberSinceCalendar;

    private String _firstName;
    private String _lastName;
    private String _email;
    private String _subscriptionStatus;
    private String _accountType;
    private String _availableProduct;
    private String _region;

    UserSession() {
        _horizonApp = HorizonAppBase.getInstance();
        _prefs = _horizonApp.getPreferences();
        // These guest defaults are replaced by whatever loadSessionFromPrefs reads on the next
        // line, including for the account type and available product.
        _accountType = "guest";
        _availableProduct = "disney_life";
        loadSessionFromPrefs();
    }

    /**
     * Both conditions must hold: a stored token with status "expired" still counts as signed out.
     * This result also feeds the persisted "is_signed_out" flag.
     */
    boolean isSignedIn() {
        return !StringUtils.isEmpty(_sessionToken) && hasActiveSubscription();
    }

    boolean hasActiveSubscription() {
        // The emptiness check runs first so a null status returns false instead of failing in
        // equals; the match is exact and case-sensitive.
        return !StringUtils.isEmpty(_subscriptionStatus) && _subscriptionStatus.equals("active");
    }

    String getSessionToken() { return _sessionToken; }
    String getGuestId() { return _guestId; }
    String getCsgSessionId() { return _csgSessionId; }
    String getCsgSubscriberId() { return _csgSubscriberId; }
    String getCsgSubscriptionStart() { return _csgSubscriptionStart; }
    String getCsgViewingPlanId() { return _csgViewingPlanId; }
    String getCsgPricingPlanType() { return _csgPricingPlanType; }

    Calendar getMemberSince() { return _memberSinceCalendar; }
    String getMemberId() { return _memberId; }
    String getFirstName() { return _firstName; }
    String getLastName() { return _lastName; }
    String getEmail() { return _email; }
    String getAvailableProduct() { return _availableProduct; }
    String getRegion() { return _region; }
    String getAccountType() { return _accountType; }

    /**
     * Overwrites the identity and subscription fields from the response and persists them at once.
     * The region and the CSG pricing-plan id and type are not touched, so they keep their earlier
     * values.
     */
    void setSession(SocialGuestModel socialGuestModel) {
        _sessionToken        = socialGuestModel.getSessionToken();
        _guestId             = socialGuestModel.getGuestId();
        _memberId            = socialGuestModel.getMemberId();
        _memberSince         = socialGuestModel.getCreatedOn();
        // The calendar is derived from the creation date string. Only the string is persisted, and
        // the calendar is rebuilt from it on load.
        _memberSinceCalendar = Utils.getCalendarForIso8601Date(_memberSince);
        _subscriptionStatus  = socialGuestModel.getSubscriptionStatus();
        _firstName           = socialGuestModel.getFirstName();
        _lastName            = socialGuestModel.getLastName();
        _email               = socialGuestModel.getEmail();
        _accountType         = socialGuestModel.getAccountType();
        // The CSG session id comes from the response's payment session token, not from its main
        // session token.
        _csgSessionId        = socialGuestModel.getPaymentSessionToken();
        _csgSubscriberId     = socialGuestModel.getCsgSubscriberId();
        _csgViewingPlanId    = socialGuestModel.getViewingPlanId();
        _csgSubscriptionStart= socialGuestModel.getSubscriptionStart();
        _availableProduct    = socialGuestModel.getAvailableProduct();

        saveSessionToPrefs();
    }

    void setCsgSessionId(String csgSessionId) {
        _csgSessionId = csgSessionId;
        saveSessionToPrefs();
    }

    void setCsgSubscriberId(String csgCoreId) {
        _csgSubscriberId = csgCoreId;
        saveSessionToPrefs();
    }

    void setSubscriptionStatus(String subscriptionStatus) {
        _subscriptionStatus = subscriptionStatus;
        saveSessionToPrefs();
    }


    void setAccountType(String accountType) {
        _accountType = accountType;
        saveSessionToPrefs();
    }

    void setCsgViewingPlanId(String viewingPlanId) {
        _csgViewingPlanId = viewingPlanId;
        saveSessionToPrefs();
    }

    void setCsgPricingPlanId(String pricingPlanId) {
        _csgPricingPlanId = pricingPlanId;
        saveSessionToPrefs();
    }

    void setCsgPricingPlanType(String pricingPlanType) {
        _csgPricingPlanType = pricingPlanType;
        saveSessionToPrefs();
    }



    void setCsgSubscriptionStart(String csgSubscriptionStart) {
        _csgSubscriptionStart = csgSubscriptionStart;
        saveSessionToPrefs();
    }

    void setAvailableProduct(String availableProduct) {
        _availableProduct = availableProduct;
        saveSessionToPrefs();
    }

    void setRegion(String region) {
        _region = region;
        saveSessionToPrefs();
    }

    /**
     * Resets the session to guest defaults and persists that, so isSignedIn becomes false and
     * "is_signed_out" is stored as true. The email and the CSG subscriber, viewing-plan and
     * pricing-plan fields are not reset and are written back unchanged.
     */
    void clearSession() {
        _sessionToken         = "";
        _guestId              = "";
        _csgSessionId         = "";
        _csgSubscriptionStart = "";
        _memberId             = "";
        _memberSinceCalendar  = null;
        _memberSince          = "";
        _subscriptionStatus   = "";
        _accountType          = "guest";
        _firstName            = "";
        _lastName             = "";
        _availableProduct     = "disney_life";
        _region               = "";

        saveSessionToPrefs();
    }

    /**
     * Reads every field back from preferences, then derives the member-since calendar from the
     * stored date string.
     */
    private void loadSessionFromPrefs() {
        _sessionToken         = _prefs.getSessionToken();
        _guestId              = _prefs.getGuestId();
        _csgSessionId         = _prefs.getCsgSessionId();
        _csgSubscriberId      = _prefs.getCsgSubscriberId();
        _csgViewingPlanId     = _prefs.getCsgViewingPlanId();
        _csgPricingPlanId     = _prefs.getCsgPricingPlanId();
        _csgPricingPlanType   = _prefs.getCsgPricingPlanType();
        _csgSubscriptionStart = _prefs.getCsgSubscriptionStart();
        _memberId             = _prefs.getMemberId();
        _memberSince          = _prefs.getMemberSince();
        _memberSinceCalendar  = Utils.getCalendarForIso8601Date(_memberSince);
        _subscriptionStatus   = _prefs.getSubscriptionStatus();
        _accountType          = _prefs.getAccountType();
        _firstName            = _prefs.getUserFirstName();
        _lastName             = _prefs.getUserLastName();
        _email                = _prefs.getEmail();
        _availableProduct     = _prefs.getAvailableProduct();
        _region               = _prefs.getRegion();
    }

    /**
     * Writes every field, not only the one that changed, so a single setter call rewrites the
     * whole stored session. The sign-out flag is computed from the current token and status before
     * anything else is written.
     */
    private void saveSessionToPrefs() {
        _prefs.setSharedPref("is_signed_out", !isSignedIn());
        _prefs.setSessionToken(_sessionToken);
        _prefs.setGuestId(_guestId);
        _prefs.setCsgSessionId(_csgSessionId);
        _prefs.setCsgSubscriberId(_csgSubscriberId);
        _prefs.setCsgViewingPlanId(_csgViewingPlanId);
        _prefs.setCsgPricingPlanId(_csgPricingPlanId);
        _prefs.setCsgPricingPlanType(_csgPricingPlanType);
        _prefs.setCsgSubscriptionStart(_csgSubscriptionStart);
        // Member id and member-since date are stored together through one call.
        _prefs.setMemberInfo(_memberId, _memberSince);
        _prefs.setSubscriptionStatus(_subscriptionStatus);
        _prefs.setAccountType(_accountType);
        // First and last name are likewise saved as a pair.
        _prefs.setUserName(_firstName, _lastName);
        _prefs.setEmail(_email);
        _prefs.setAvailableProduct(_availableProduct);
        _prefs.setRegion(_region);
    }

}
