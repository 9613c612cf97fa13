/*
 * Holds the page-name strings used for analytics screen tracking as public static fields. The
 * fields are not final, so any code can reassign one at runtime, and every later reader would then
 * see the new value.
 */
package com.evtetec.disneylife.managers.analytics;

public class CTOPageNames {

    /**
     * The signed-in home page and the logged-out home page are reported under different names.
     */
    public static String HOMEPAGE = "Home";
    public static String HOMEPAGE_LOGGEDOUT = "Logged out homepage";
    public static String MUSIC = "Music Storefront";
    public static String MOVIES = "Movies Storefront";
    public static String TV = "TV Storefront";
    public static String BOOK = "Book Storefront";
    public static String APPS = "Apps Storefront";
    public static String DOWNLOADS = "Downloads";
    public static String FAVOURITES = "Favourites";
    public static String DETAIL = "Product Detail Page";
    public static String CHARACTER = "Character Page";
    public static String COLLECTION = "Collection Page";
    public static String SEARCH = "Search";
    public static String HELP = "Help Page";
    public static String SETTINGS = "Settings Home";
    public static String SELECT_PROFILE = "Select Profile";
    public static String CREATE_PROFILE = "Create Profile";
    public static String ENTER_PASSCODE = "Enter Passcode";
    public static String NEW_PIN = "Enter your new pin";
    public static String MEMBERSHIP_CARD = "Membership Card";
    /**
     * The player and the reader share one page name, so this value alone does not tell them apart.
     */
    public static String PLAYER_OPEN = "Player/Reader open";
    public static String MY_PROFILE = "My Profile";
    public static String REGISTERED_DEVICES = "Registered Devices";
    public static String PARENTAL_CONTROLS = "Parental Controls";
    public static String DEVICE_SETTINGS = "Device Settings";
    public static String CHANGE_PICTURE = "Change Picture";
    public static String INBOX = "Inbox";

}
