/*
 * Reports whether the active network is a connected Wi-Fi link; no active network, one not yet
 * connected, or mobile data all give false.
 */
package com.dalnonia.flashmemo.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkJudger {
	/** 当前是否连着 wifi */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
