/*
 * Lists the analytics page-source labels, each exposing its string through getValue, for
 * identifying where a page was reached from.
 */
package com.evtetec.disneylife.managers.analytics;

public enum CTOPageIdSource {

    /**
     * Unlike the other analytics enums, Unknown here maps to "none" rather than an empty string.
     */
    Unknown("none"),
    Storefront("Storefront"),
    Product("Product"),
    Character("Character"),
    Colllection("Colllection"),
    Search("Search"),
    MembershipCard("Membership Card"),
    Favourites("Favourites"),
    Downloads("Downloads"),
    MyProfile("MyProfile"),
    ParentalCtrols("Parental Ctrols"),
    Help("Help"),
    Settings("Settings"),
    Player("Player"),
    Reader("Reader"),
    OneIdLogin("OneIdLogin"),
    GoogleLogin("GoogleLogin"),
    FacebookLogin("FacebookLogin");

    private String _value;

    CTOPageIdSource(String value)
    {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
