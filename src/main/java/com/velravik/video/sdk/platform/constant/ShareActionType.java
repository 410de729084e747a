/*
 * Share operation codes 1 to 4, exposed through getNum. This enum offers no lookup from an
 * integer.
 */
package com.velravik.video.sdk.platform.constant;

public enum ShareActionType {
	
	/**
	 * 增加私有分享账号
	 */
	ADD_PRIVATE_SHARE(1),
	/**
	 * 取消分享
	 */
	CANCEL_SHARE(2),
	/**
	 * 设置不配置，开启
	 */
	SET_PUBLIC_SHARE(3),
	/**
	 * 设置不配置，关闭
	 */
	CANCEL_PUBLIC_SHARE(4);

	private int num;

	ShareActionType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
}
