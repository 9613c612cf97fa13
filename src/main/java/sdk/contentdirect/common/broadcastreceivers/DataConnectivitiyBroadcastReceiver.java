/*
 * Listens for connectivity-change broadcasts and tells a consumer when the device is now using
 * mobile data, passing along the network type seen before. The last network type is taken from the
 * active network at construction and is then replaced by the type in each connectivity broadcast
 * that gets past the action filter. Mobile data counts as active only when the broadcast reports
 * the mobile type, the active network is connected or connecting, Wi-Fi is not, and airplane mode
 * is off.
 */
package sdk.contentdirect.common.broadcastreceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;
import sdk.contentdirect.common.Strings;

public class DataConnectivitiyBroadcastReceiver extends BroadcastReceiver {
    private IDataConnectivityChangedConsumer consumer = null;
    private int lastNetworkType;

    public DataConnectivitiyBroadcastReceiver(
            IDataConnectivityChangedConsumer consumer, Context context) {
        this.consumer = consumer;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        if (info != null) {
            lastNetworkType = info.getType();
        } else {
            // With no active network the baseline is TYPE_DUMMY, so the first report after that
            // passes TYPE_DUMMY as the old type.
            lastNetworkType = ConnectivityManager.TYPE_DUMMY;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || Strings.isNullOrEmpty(intent.getAction())
                || !intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            return;

        Boolean isConnectedToMobileData = false;
        SdkLog.getLogger().log(Level.INFO, "action: " + intent.getAction());
        SdkLog.getLogger().log(Level.INFO, "component: " + intent.getComponent());

        Bundle bundle = intent.getExtras();
        // A broadcast with no network type counts as Wi-Fi, so it can never lead to a mobile-data
        // report.
        int currentNetworkType = bundle.getInt(ConnectivityManager.EXTRA_NETWORK_TYPE,
                ConnectivityManager.TYPE_WIFI);
        boolean isNetworkFailOver = bundle.getBoolean(ConnectivityManager.EXTRA_IS_FAILOVER);

        if (currentNetworkType == ConnectivityManager.TYPE_MOBILE) {

            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo info = cm.getActiveNetworkInfo();
            // The broadcast type alone is not trusted; the live ConnectivityManager state must
            // also show mobile in use, with Wi-Fi not connected or connecting and the
            // airplane-mode setting at 0.
            if (info != null && info.isConnectedOrConnecting()
                    && !cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting()
                    && (Settings.System.getInt(context.getContentResolver(),
                    Settings.Global.AIRPLANE_MODE_ON, 0) == 0)) {
                isConnectedToMobileData = true;
            }
        }

        SdkLog.getLogger().log(Level.INFO, "isNetworkFailOver: " + isNetworkFailOver);
        SdkLog.getLogger().log(Level.INFO, "isConnectedToMobileData: " + isConnectedToMobileData);

        if (isConnectedToMobileData) {
            consumer.onMobileDataActive(isNetworkFailOver, lastNetworkType);
        }

        // Updated after the consumer call, so the consumer always gets the type from the previous
        // broadcast and never the current one.
        lastNetworkType = currentNetworkType;
    }

    public interface IDataConnectivityChangedConsumer {
        public void onMobileDataActive(boolean isOtherNetworkFailover, int oldNetworkType);
    }
}
