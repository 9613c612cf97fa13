/*
 * Reports whether the device has a connected active network, giving false when the context, the
 * connectivity service or the active network is missing, and gives the SDK's version name from the
 * build configuration.
 */
package com.evtetec.id.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state and SDK version for the web and logging layers.
 */
public class DIDWebUtils {

    public static boolean isConnected(Context context) {
        return context != null
                && isConnected((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    public static boolean isConnected(ConnectivityManager connectivityManager) {
        if (connectivityManager == null) {
            return false;
        }
        // Null when there is no default network.
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersion() {
        return BuildConfig.VERSION_NAME;
    }
}
