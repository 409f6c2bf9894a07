/*
 * Reports whether Wi-Fi is connected by reading the Wi-Fi NetworkInfo state from the system
 * ConnectivityManager and comparing it to CONNECTED.
 */
package jie.android.zjsx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionStateHelper {

	public static boolean isWifiConnected(final Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo.State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return state == NetworkInfo.State.CONNECTED;
	}

}
