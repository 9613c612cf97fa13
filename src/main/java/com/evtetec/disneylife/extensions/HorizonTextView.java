package com.evtetec.disneylife.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text in the app's fonts. The face is chosen by FontManager from the view's tag when the screen applies its fonts.
 */
public class HorizonTextView extends TextView {

    public HorizonTextView(Context context) {
        super(context);
    }

    public HorizonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
