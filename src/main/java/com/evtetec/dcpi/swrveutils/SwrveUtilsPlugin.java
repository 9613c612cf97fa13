package com.evtetec.dcpi.swrveutils;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.File;

/**
 * Device facts that SwrveManager adds to the Swrve user data: whether the device is rooted, whether
 * the user limits ad tracking, and the Google advertising id. setContext must come first.
 */
public class SwrveUtilsPlugin
{
    private static final String LOG_TAG = "SwrveUtilsPlugin";
    private static final String[] SU_PLACES = { "/sbin/", "/system/bin/", "/system/xbin/",
            "/data/local/xbin/", "/data/local/bin/", "/system/sd/xbin/",
            "/system/bin/failsafe/", "/data/local/" };

    private static SwrveUtilsPlugin sInstance;
    private Context mContext;

    private SwrveUtilsPlugin()
    {
    }

    public static synchronized SwrveUtilsPlugin instance()
    {
        if (sInstance == null)
        {
            sInstance = new SwrveUtilsPlugin();
        }
        return sInstance;
    }

    public static void setContext(Context context)
    {
        instance().mContext = context.getApplicationContext();
    }

    /** True when an su binary lies in one of the usual places. */
    public boolean isJailBroken()
    {
        for (String place : SU_PLACES)
        {
            if (new File(place + "su").exists())
            {
                return true;
            }
        }
        return false;
    }

    /** True when the user limits ad tracking, or when the advertising id can't be read. */
    public boolean isLat()
    {
        AdvertisingIdClient.Info info = advertisingIdInfo();
        return info == null || info.isLimitAdTrackingEnabled();
    }

    /** The Google advertising id, or "" when it can't be read. */
    public String gida()
    {
        AdvertisingIdClient.Info info = advertisingIdInfo();
        return info == null || info.getId() == null ? "" : info.getId();
    }

    private AdvertisingIdClient.Info advertisingIdInfo()
    {
        try
        {
            return AdvertisingIdClient.getAdvertisingIdInfo(mContext);
        }
        catch (Exception e)
        {
            Log.w(LOG_TAG, "advertising id not available: " + e.getMessage());
            return null;
        }
    }
}
