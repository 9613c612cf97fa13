/*
 * Wraps one connectivity-change broadcast receiver per instance. Registering replaces any earlier
 * receiver, and on each broadcast the listener gets the result of DIDWebUtils.isConnected.
 */
package com.evtetec.id.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * Tells a listener of each change of network connectivity while registered.
 */
public class DIDReachability {

    public interface DIDReachabilityListener {
        void onNetworkReachabilityChange(boolean isReachable);
    }

    private BroadcastReceiver receiver;

    public void registerContext(Context context, final DIDReachabilityListener listener) {
        // Drops the earlier receiver first, so registering twice on the same context does not
        // leave two receivers firing.
        unregisterContext(context);
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                listener.onNetworkReachabilityChange(DIDWebUtils.isConnected(context));
            }
        };
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregisterContext(Context context) {
        if (receiver != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                DIDLogger.logException(DIDReachability.class.getSimpleName(), e);
            }
            receiver = null;
        }
    }
}
