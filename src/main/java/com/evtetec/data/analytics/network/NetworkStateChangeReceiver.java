package com.evtetec.data.analytics.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtetec.data.analytics.CTOAnalytics;
import com.evtetec.data.analytics.common.CTOConstants;
import com.evtetec.data.analytics.util.CTOUtils;

/**
 * The {@link NetworkStateChangeReceiver} waits till network connectivity returns online after being offline.
 * Then it posts a message to {@link CTOAnalytics}.
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		CTOUtils.logDebug("Network State Changed Event Recived.");		
		// The stored status is refreshed first so that getInternetStatus reads the new state.
		CTOUtils.updateConnectivityStatus(context);

		if (CTOUtils.getInternetStatus(context) > 0) {
			CTOUtils.logDebug("Internet Connectivity Restored.");
			
			// Message 900 is posted only when connectivity is back. Nothing is posted while
			// offline.
			CTOAnalytics.sendMessage(CTOConstants.HANDLER_MESSAGE_NETWORK_STATUS_ONLINE, 0, 0, null);
		}
	}
}
