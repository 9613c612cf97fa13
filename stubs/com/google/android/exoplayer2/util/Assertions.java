// Stand-in for ExoPlayer 2.5's util.Assertions: argument checks that throw on a bad value.
package com.google.android.exoplayer2.util;

import android.text.TextUtils;

public final class Assertions {

    private Assertions() {
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }

    public static String checkNotEmpty(String string) {
        if (TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException();
        }
        return string;
    }
}
