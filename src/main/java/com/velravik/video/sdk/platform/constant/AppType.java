/*
 * Ties each client platform constant to an integer code from 1 to 4, which getNum returns.
 */
package com.velravik.video.sdk.platform.constant;

/**
 * APP类型
 *
 */
public enum AppType {
	/**
	 * ios客户端
	 */
	IOS(1),
	/**
	 * android客户端
	 */
	ANDROID(2),
	/**
	 * winphone客户端
	 */
	WIN_PHONE(3),	

	/**
	 * win pc端
	 */
	WIN_PC(4);
	
	private int num;
	AppType(int num) {
		this.num = num;
	}
	
	public int getNum() {
		return num;
	}
	
}
