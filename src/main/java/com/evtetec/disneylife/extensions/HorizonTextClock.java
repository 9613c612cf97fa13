package com.evtetec.disneylife.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextClock;

/**
 * A clock in the app's fonts. The face is chosen by FontManager from the view's tag when the screen applies its fonts.
 */
public class HorizonTextClock extends TextClock {

    public HorizonTextClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
