/*
 * Reports whether casting can be used: Google Play services must report SUCCESS and the shared
 * CastContext must be obtainable.
 */
package com.evtetec.disneylife.utils;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public abstract class GoogleCastAvailability {
    public static boolean isAvailable(Context context){
        // The && short-circuits, so CastContext is never requested when Play services are missing.
        return isGooglePlayServicesAvailable(context, GoogleApiAvailability.getInstance())
               && isCastContextAvailable(context);
    }

    private static boolean isGooglePlayServicesAvailable(Context context, GoogleApiAvailability googleApiAvailability){
        return googleApiAvailability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    private static boolean isCastContextAvailable(Context context){
        try{
            CastContext castContext = CastContext.getSharedInstance(context);
            return castContext != null;
        }
        catch (RuntimeException e){
            return false;
        }
    }
}
