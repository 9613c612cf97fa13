package com.evtetec.disneylife.views.controls;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;

import com.evtetec.disneylife.R;

/**
 * The navigation header of this build: the shared header with the cast button of its layout.
 */
public class NavigationHeader extends NavigationHeaderBase {

    public NavigationHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaRouteButton getChromeCastButton() {
        return (MediaRouteButton) findViewById(R.id.media_route_button);
    }
}
