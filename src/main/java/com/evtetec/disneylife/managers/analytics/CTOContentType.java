/*
 * Lists analytics content-type labels, each exposing its display string through getValue. Unknown
 * maps to an empty string.
 */
package com.evtetec.disneylife.managers.analytics;

public enum CTOContentType {

    Unknown(""),
    Home("Home"),
    Movies("Movies"),
    TV("TV"),
    Music("Music"),
    Book("Book"),
    Apps("Apps");

    private String _value;

    CTOContentType(String value)
    {
        _value = value;
    }

    public String getValue() {
        return _value;
    }
}
