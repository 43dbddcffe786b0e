/*
 * Reports whether the device has an active, connected network; it does not check whether any
 * server can be reached.
 */
package com.sollario.httputils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class PS_HttpUtils {

	public static boolean isNetworkAvailable(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This is null when there is no default network, which counts as unavailable.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
