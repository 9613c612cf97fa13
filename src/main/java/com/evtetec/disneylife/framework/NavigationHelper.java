package com.evtetec.disneylife.framework;

import android.content.Context;
import android.content.Intent;

import com.evtetec.disneylife.views.activities.HorizonExpandedControllerActivity;

/**
 * The navigation of this build: NavigationHelperBase's screens and the expanded cast controller.
 */
public class NavigationHelper extends NavigationHelperBase {

    /**
     * Opens the expanded cast controller over whatever screen is shown (callers may pass the
     * application context). The media itself was loaded on the cast device at this position by
     * CastManager.initCastData; the controller follows the cast session from there.
     */
    public static void navigateToExpandedCastActivity(Context context, int currentPosition) {
        Intent intent = new Intent(context, HorizonExpandedControllerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
