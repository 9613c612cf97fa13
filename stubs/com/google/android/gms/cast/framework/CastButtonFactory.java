// Stand-in for Google Play services' CastButtonFactory (play-services-cast-framework, not served
// here): ties a MediaRouteButton to the CastContext. No cast device is ever found here, so the
// button is given no route to offer.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

public final class CastButtonFactory {

    private CastButtonFactory() {
    }

    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) {
        CastContext.getSharedInstance(context);
    }
}
