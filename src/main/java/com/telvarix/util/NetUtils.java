/*
 * Reports whether the device has a connected active network; a missing connectivity service or no
 * active network both give false.
 */
package com.telvarix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetUtils {
	static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null)
		    return false;
		NetworkInfo ni = cm.getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}
}
