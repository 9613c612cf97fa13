package com.evtetec.disneylife.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * Context lookups that differ between Android versions.
 */
public class ContextHelper {

    /** The drawable for the context's theme, on every version (Context.getDrawable needs API 21). */
    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }
}
