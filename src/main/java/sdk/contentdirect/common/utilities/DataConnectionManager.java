package sdk.contentdirect.common.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.logging.Level;

import sdk.contentdirect.common.SdkLog;

/**
 * Answers what the device is connected through, and, registered for connectivity changes, tells
 * the queue suspender each change so that downloads stop or go on.
 */
public class DataConnectionManager extends BroadcastReceiver {

	private final QueueSuspender queueSuspender;

	public DataConnectionManager(QueueSuspender queueSuspender) {
		this.queueSuspender = queueSuspender;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean hasConnection = hasDataConnection(context);
		boolean hasWiFi = hasWiFiConnection(context);
		SdkLog.getLogger().log(Level.FINE, "Connectivity changed. Connected: " + hasConnection + " Wi-Fi: " + hasWiFi);
		queueSuspender.onConnectivityChanged(hasConnection, hasWiFi);
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager != null ? manager.getActiveNetworkInfo() : null;
	}

	/**
	 * True when the active network is connected, whatever its type.
	 */
	public static boolean hasDataConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the active network is connected or about to be.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnectedOrConnecting();
	}

	public static boolean hasWiFiConnection(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
