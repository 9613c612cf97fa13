package com.evtetec.disneylife.extensions;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button in the app's fonts. The face is chosen by FontManager from the view's tag when the screen applies its fonts.
 */
public class HorizonButtonView extends Button {

    public HorizonButtonView(Context context) {
        super(context);
    }

    public HorizonButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonButtonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
