package com.evtetec.disneylife.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import sdk.contentdirect.common.utilities.DataConnectionManager;

/**
 * Class for managing the data connection state, also a broadcast receiver
 * that notifies the registered handlers when the connection changes.
 */
public class ConnectionManager extends BroadcastReceiver {

    /**
     * NONE is the starting state before any broadcast has been handled. OFFLINE_MANUAL is only set
     * by setManualOffline, and onReceive has no case for it, so broadcasts leave it unchanged.
     */
    public enum ConnectionState { NONE, ONLINE_WIFI, ONLINE_DATA, OFFLINE, OFFLINE_MANUAL }

    private static HorizonAppBase horizonApp = HorizonAppBase.getInstance();
    private static ConnectionManager mInstance;

    public interface IConnectionHandler {
        void onOnline();
        void onOffline();
        void onConnectionChanged(ConnectionState connectionState);
    }

    // Init the connection state to unknown then it will get updated to online/offline
    private static ArrayList<IConnectionHandler> connectionHandlers = new ArrayList<>();
    /**
     * Static, so the state and the handler list are shared by every instance of this receiver.
     */
    private static ConnectionState connectionState = ConnectionState.NONE;

    /**
     * Created on the first call and reused afterwards.
     */
    public static ConnectionManager getInstance() {
        if(mInstance == null) {
            mInstance = new ConnectionManager();
        }
        return mInstance;
    }

    /**
     * Duplicates are not checked, so a handler registered twice is notified twice. Null is
     * accepted, and the notify loops skip null entries.
     */
    public static void registerConnectionHandler(final IConnectionHandler connectionHandler) {
        connectionHandlers.add(connectionHandler);
    }

    /**
     * Only the first matching entry is removed, so a handler registered twice stays registered
     * once.
     */
    public static void removeConnectionHandler(final IConnectionHandler connectionHandler) {
        if(connectionHandlers.contains(connectionHandler)) {
            connectionHandlers.remove(connectionHandler);
        }
    }

    /**
     * Handlers get onConnectionChanged for every registered handler first, and onOnline only after
     * that.
     */
    private void gainedConnection(boolean mobileData)  {
        connectionState = mobileData ? ConnectionState.ONLINE_DATA : ConnectionState.ONLINE_WIFI;
        connectionChanged();

        // Iterating a copy lets a handler register or remove handlers from inside its callback
        // without a ConcurrentModificationException.
        final ArrayList<IConnectionHandler> notifySubscribers = new ArrayList<>(connectionHandlers);
        for(final IConnectionHandler handler : notifySubscribers) {
            if(handler != null) {
                handler.onOnline();
            }
        }
    }

    /**
     * Same order as gainedConnection: onConnectionChanged for all handlers, then onOffline.
     */
    private void lostConnection() {
        connectionState = ConnectionState.OFFLINE;
        connectionChanged();

        final ArrayList<IConnectionHandler> notifySubscribers = new ArrayList<>(connectionHandlers);
        for(final IConnectionHandler handler : notifySubscribers) {
            if(handler != null) {
                handler.onOffline();
            }
        }
    }

    private void connectionChanged() {
        final ArrayList<IConnectionHandler> notifySubscribers = new ArrayList<>(connectionHandlers);
        for(final IConnectionHandler handler : notifySubscribers)
        {
            if(handler != null)
            {
                handler.onConnectionChanged(connectionState);
            }
        }
    }

     /**
      * Handlers are notified only on a transition. NONE or OFFLINE becomes online. ONLINE_DATA
      * becomes OFFLINE or ONLINE_WIFI. ONLINE_WIFI becomes OFFLINE or ONLINE_DATA. ONLINE_DATA
      * with mobile still connected and wifi not active stays as it is and notifies no one.
      */
     @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // A null context returns early, leaving the state and the handlers untouched.
        if(context == null) { return ; }


        // When the connection is lost the active network info may be null instead of disconnected,
        // so a missing active network is treated as a disconnect.
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Get the current connections details at this point in time.
        final NetworkInfo ongoingNetworkInfo = cm.getActiveNetworkInfo();
        // getNetworkInfo returns null when the device has no mobile network type, so every use
        // below checks for null.
        final NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        switch (connectionState) {
            case NONE:
            case OFFLINE:
                // See notes at top.
                if(ongoingNetworkInfo == null && (networkInfo == null || networkInfo.getDetailedState() != NetworkInfo.DetailedState.CONNECTED)) { return; }
                // A connected mobile network counts as data unless wifi is the active network, anything else as wifi.
                if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
                        && (ongoingNetworkInfo == null || ongoingNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI)) { gainedConnection(true);  }
                else {  gainedConnection(false); }
                // Any active network other than a connected mobile one is recorded as ONLINE_WIFI.
                break;
            case ONLINE_DATA:
                // Triggers when there is no active network, whatever the mobile network state says.
                if(ongoingNetworkInfo == null && (networkInfo != null && networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
                        || ongoingNetworkInfo == null ) { lostConnection(); }

                else if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
                        && ongoingNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {}

                // See notes at top
                else { gainedConnection(false); }
                break;
            case ONLINE_WIFI:
                // Triggers when there is no active network, whatever the mobile network state says.
                if ((ongoingNetworkInfo == null && networkInfo != null && networkInfo.getState() == NetworkInfo.State.DISCONNECTED)
                        || ongoingNetworkInfo == null) { lostConnection(); }

                else if(networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED
                        && ongoingNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    // Moving from wifi to mobile data notifies the handlers as a fresh gain.
                    gainedConnection(true);
                }
                // See notes at top
                break;
        }
    }

    public static boolean canStreamOnlyOnWifi() {
        return horizonApp.getPreferences().getWifiOnly();
    }

    public static boolean isOnWifi(final Context context) {
        return DataConnectionManager.hasWiFiConnection(context);
    }

    /**
     * Check to see if the network available.
     *
     * @param context the context
     * @return boolean true if there is a method of communicating false otherwise.
     */
    public static boolean isNetworkAvailable(final Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();// the current active network connection
        return networkInfo != null && networkInfo.isConnected(); // if we are connected to that then true otherwise false
    }

    /**
     * Returns "wifi", "2g", "3g", "4g" or "no_connection". A mobile subtype not listed here, or a
     * connected type that is neither wifi nor mobile, gives "unknown".
     */
    public static String getConnectionType(final Context context) {
        String connectionType = "unknown";
        final ConnectivityManager conxMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo activeNet = conxMgr.getActiveNetworkInfo();// the current active network connection
        if (activeNet != null && activeNet.isConnected()) {
            if (activeNet.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = "wifi";
            } else if (activeNet.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNet.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connectionType = "2g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        connectionType = "3g";
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        connectionType = "4g";
                        break;
                }
            }
        } else {
            connectionType = "no_connection";
        }
        return connectionType;
    }

    /**
     * Reads the state from the last handled broadcast, not a live query. NONE, OFFLINE and
     * OFFLINE_MANUAL all give false.
     */
    public static boolean isOnline() {
        return (connectionState == ConnectionState.ONLINE_WIFI || connectionState == ConnectionState.ONLINE_DATA);
    }

    public static ConnectionState getConnectionState() {
        return connectionState;
    }

    /**
     * Handlers are not notified here. Broadcasts are then ignored until setManualOnline.
     */
    public static void setManualOffline() {
        connectionState = ConnectionState.OFFLINE_MANUAL;
    }

    /**
     * Going back to NONE means the next broadcast with a network present runs gainedConnection and
     * notifies the handlers.
     */
    public void setManualOnline() {
        connectionState = ConnectionState.NONE;
    }
}
