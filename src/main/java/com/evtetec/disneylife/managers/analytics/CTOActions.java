/*
 * Maps each analytics action to the string value returned by getValue. Within this code,
 * ApteligentAnalytics compares side-menu names against the Favourites and LiveTv values with
 * equals.
 */
package com.evtetec.disneylife.managers.analytics;

enum CTOActions {

    /**
     * Unknown maps to an empty string.
     */
    Unknown(""),
    Home("home"),
    Menu("menu"),
    MembershipCard("membershipcard"),
    Search("search"),
    NavSearch("nav_search"),
    Profile("profile"),
    Settings("settings"),
    Favourites("favourites"),
    Downloads("downloads"),
    Metadata("metadata"),
    ResultsClick("resultsclick"),
    Click("click"),
    /**
     * Values mix case ("CTA", "OneId_login"), and matching against them with equals is
     * case-sensitive.
     */
    CallToAction("CTA"),
    Deeplink("deeplink"),
    SaveAndClose("save_and_close"),
    Help("help"),
    Close("close"),
    Slug("slug"),
    Welcome("welcome"),
    Signup("signup"),
    Start("start"),
    Detail("detail"),
    Games("games"),
    Facet("facet"),
    Remote("remote"),
    Open("open"),
    Edit("edit"),
    SaveAndAdd("save_and_add"),
    Character("character"),
    Messages("messages"),
    Abandon("abandon"),
    Confirmed("confirmed"),
    Error("error"),
    Confirmation("confirmation"),
    OneIdLogin("OneId_login"),
    GoogleLogin("Google_login"),
    IAP("in-app-purchase"),
    Avatar("avatar"),
    MyProfile("myprofile"),
    Delete("delete"),
    Reset("reset"),
    Player("player"),
    Endstate("endstate"),
    EndstatusUpnext("endstatus_upnext"),
    EndstatusRecs("endstatus_recs"),
    EndstatusReplay("endstatus_replay"),
    Playback("playback"),
    Clear("clear"),
    ParentalControls("parentalcontrols"),
    Passcode("passcode"),
    Chromecast("chromecast"),
    Connect("connect"),
    Disconnect("disconnect"),
    Expand("expand"),
    SettingsSignout("settings_signout"),
    SettingsRegisteredDevices("settings_registereddevices"),
    SettingsDeviceSettings("settings_devicesettings"),
    FacebookLogin("Facebook_login"),
    SignupFacebook("signup_facebook"),
    SignupGoogle("signup_google"),
    SignupOneId("signup_oneid"),
    Remove("remove"),
    Add("add"),

    SearchType("standard"),
    SearchId("hrz"),

    Devices("devices"),
    CreateAccountDetails("create_account_details"),
    ProfileNewAdd("profile_new_add"),
    Inbox("inbox"),
    GetRequest("get_request"),
    GetCancel("get_cancel"),
    GetConfirm("get_confirm"),
    Read("read"),

    ChangeProfile("changeprofile"),
    New("new"),

    LiveTv("livetv"),
    /**
     * This value ends in an underscore, so an exact equals comparison matches only the bare
     * prefix.
     */
    LiveTvChannels("menu_livetv_play_");


    /**
     * Assigned once in the constructor and never changed afterwards, although it is not declared
     * final.
     */
    private String _value;

    CTOActions(String value)
    {
        _value = value;
    }

    public String getValue()
    {
        return _value;
    }
}
