/*
 * Classifies how a listed device relates to the user, using integer codes 1 to 5.
 * Device.setGetType(int) decodes raw codes through getGetType.
 */
package com.velravik.video.sdk.platform.constant;

/**
 * 获取设备的类型
 *
 */
public enum GetType {
	/**
	 * 我拥有的设备
	 */
	MINE(1), 
	/**
	 * 他人分享给我的设备
	 */
	SHARE_WITH_ME(2), 
	/**
	 * 推荐中设备
	 */
	PUBLIC(3),
	/**
	 * 我关注的设备
	 */
	ATTENTION(4),
	/**
	 *分享信息接口
	 */
	SHARE_WITH_OTHERS(5);

	private int num;

	GetType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}

	/**
	 * A code outside 1 to 5 falls through the switch and returns null.
	 */
	public static GetType getGetType(int Get_Type) {
		switch (Get_Type) {
		case 1:
			return MINE;
		case 2:
			return SHARE_WITH_ME;
		case 3:
			return PUBLIC;
		case 4:
			return ATTENTION;
		case 5:
			return SHARE_WITH_OTHERS;
		}
		return null;
	}

}
