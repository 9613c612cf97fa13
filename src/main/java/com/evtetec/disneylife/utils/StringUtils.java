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
}
