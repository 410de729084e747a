/*
 * Online status codes 1 to 3, with a decoder that never returns null.
 */
package com.velravik.video.sdk.platform.constant;

/**
 * 是否在线的类型
 * 
 * 
 */
public enum OnlineType {
	/**
	 * 内网在线
	 */
	ONLINE(1), 
	/**
	 * 内网离线
	 */
	OFFLINE(2),
	/**
	 * 外网在线，另一台手机连接时的状态为这个
	 */
	OTHER(3);

	private int num;

	OnlineType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Only 1 and 2 are matched exactly, so any other value, such as 0 or 9, becomes OTHER.
	 */
	public static OnlineType getOnlineType(int type) {
		return 1 == type ? ONLINE : 2 == type ? OFFLINE : OTHER;
	}
}
