/*
 * Result of NetUtil.getNetWorkStatus; LAN and mobile both up gives CONNECTED_MOBILE_AND_LAN.
 */
package com.aldaRel.ipc.utils;

/**
 * 网络状态
 * LAN is a Wi-Fi or Ethernet connection; MOBILE is the cellular data connection.
 */
public enum NetWorkState {
	NONE,
	CONNECTED_LAN,
	CONNECTED_MOBILE,
	CONNECTED_MOBILE_AND_LAN
}
