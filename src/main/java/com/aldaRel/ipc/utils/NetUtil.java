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
	 * Current connections of the device. NONE also when the state cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static NetWorkState getNetWorkStatus() {
		Chuango app = Chuango.getInstance();
		if (app == null) {
			return NetWorkState.NONE;
		}
		boolean lan = false;
		boolean mobile = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm == null) {
				return NetWorkState.NONE;
			}
			lan = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI))
					|| isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET));
			mobile = isConnected(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
		} catch (SecurityException e) {
			LogUtil.i("NetUtil", "network state not readable: " + e.getMessage());
			return NetWorkState.NONE;
		}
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
