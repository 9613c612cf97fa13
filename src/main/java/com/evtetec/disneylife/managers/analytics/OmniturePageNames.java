/*
 * Holds the page-name strings used to label screens for page-view tracking. Most values are paths
 * that start with a slash, but a few are plain phrases. The fields are public static and not
 * final, so any code can reassign one at runtime and every later reader sees the new value.
 */
package com.evtetec.disneylife.managers.analytics;

public class OmniturePageNames {

    // Default page
    public static String HOMEPAGE = "/";
    public static String HOMEPAGE_LOGGEDOUT = "/marketing-home";
    public static String LOGIN_FORM = "/login";
    public static String LOGIN_SUCCESS = "/login-success";
    public static String ONBOARDING_WELCOME = "/onboarding-welcome";
    public static String INBOX = "/inbox";
    public static String MY_PROFILE = "/my-profile";
    public static String CHANGE_PICTURE = "/change-picture";
    /**
     * Unlike the values around it, this one is a readable phrase rather than a slash path.
     */
    public static String NEW_PIN = "Enter your new pin";
    public static String ENTER_PASSCODE = "/enter-pin";
    public static String SETTINGS = "/settings";
    public static String REGISTERED_DEVICES = "/registered-devices";
    public static String DEVICE_SETTINGS = "/device-settings";
    public static String PARENTAL_CONTROLS = "/parental-controls";
    public static String FAVOURITES = "/favourite";
    public static String DOWNLOADS = "/downloads";
    public static String DOWNLOADS_QUEUED = "/downloads-queued";
    public static String HELP = "/help";
    public static String SIGNUP = "/sign-up";
    public static String SIGNUP_FORM = "/sign-up-form";
    public static String SIGNUP_ACCOUNT_CREATE = "/signup-account-create";
    public static String SIGNUP_PURCHASE_SUCCESS = "/signup-purchase-success";
    public static String PAYMENT_DETAILS = "/payment-details";
    public static String PLAYER_OPEN = "/player";
    public static String MEMBERSHIP_CARD = "/membership-card";
    public static String SELECT_PROFILE = "/profile-select";
    public static String CREATE_PROFILE = "/create-profile";


    /**
     * Section pages for the main content categories, plus the search screen.
     */
    public static String SHOWS = "/shows";
    public static String MOVIES = "/movies";
    public static String BOOK = "/books";
    public static String MUSIC = "/music";
    public static String SHORTS = "/shorts";
    public static String LIVE_TV = "/livetv";
    public static String SEARCH = "/search";

    //Search Results
    public static String SEARCH_RESULTS = "/search-results";

    /**
     * Another plain label rather than a path, like NEW_PIN.
     */
    public static String DETAIL = "Product Detail Page";
    public static String COLLECTION = "/collection";
    public static String CHARACTER = "/character";

}
