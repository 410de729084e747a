/*
 * Reads the Wi-Fi, Ethernet and mobile connection state from ConnectivityManager and folds it into
 * one NetWorkState value. Wi-Fi and Ethernet both count as LAN. A network type the device lacks
 * gives null info and counts as not connected.
 */
package com.aldaRel.ipc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aldaRel.ipc.Chuango;

/**
 * 网络工具
 */
public class NetUtil {

	/**
	 * Current connections of the device.
	 */
	@SuppressWarnings("deprecation")
	public static NetWorkState getNetWorkStatus() {
		ConnectivityManager cm = (ConnectivityManager) Chuango.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean lan = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
				|| isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET));
		boolean mobile = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		if (lan && mobile) {
			return NetWorkState.CONNECTED_MOBILE_AND_LAN;
		} else if (lan) {
			return NetWorkState.CONNECTED_LAN;
		} else if (mobile) {
			return NetWorkState.CONNECTED_MOBILE;
		}
		return NetWorkState.NONE;
	}

	private static boolean isConnected(NetworkInfo info) {
		return info != null && info.isConnected();
	}
}
