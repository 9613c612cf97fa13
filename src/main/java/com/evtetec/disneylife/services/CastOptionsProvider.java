/*
 * Supplies the Cast framework with its configuration: the receiver application ID comes from the
 * app singleton, and both the media notification and the expanded controller open
 * HorizonExpandedControllerActivity. The framework calls getCastOptions to build these options,
 * and no extra session providers are added.
 */
package com.evtetec.disneylife.services;

import android.content.Context;

import com.evtetec.disneylife.managers.HorizonAppBase;
import com.evtetec.disneylife.views.activities.HorizonExpandedControllerActivity;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

@SuppressWarnings("unused")
public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        // Tapping the Cast media notification opens the same activity that is set as the expanded
        // controller below.
        final NotificationOptions notificationOptions = new NotificationOptions.Builder()
                .setTargetActivityClassName(HorizonExpandedControllerActivity.class.getName())
                .build();
        final CastMediaOptions mediaOptions = new CastMediaOptions.Builder()
                .setNotificationOptions(notificationOptions)
                .setExpandedControllerActivityClassName(
                        HorizonExpandedControllerActivity.class.getName())
                .build();

        return new CastOptions.Builder()
                .setReceiverApplicationId(HorizonAppBase.getInstance().getChromecastAppId())
                .setCastMediaOptions(mediaOptions)
                .build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        // Null means only the default Cast session provider is used.
        return null;
    }
}
