package com.evtetec.disneylife.utils;

import android.util.Patterns;

/**
 * String checks shared by the screens.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isEmail(CharSequence value) {
        return !isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();
    }

    public static String join(CharSequence delimiter, Iterable<? extends CharSequence> values) {
        return String.join(delimiter, values);
    }

    /**
     * A page's name for the header: the text before its first "|", trimmed, as the content page
     * also reports it to analytics. "Movies | Home" gives "Movies".
     */
    public static String cleanPageName(String name) {
        if (name == null) {
            return "";
        }
        int bar = name.indexOf('|');
        return (bar < 0 ? name : name.substring(0, bar)).trim();
    }
}
