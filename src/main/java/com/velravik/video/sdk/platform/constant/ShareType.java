/*
 * Sharing state codes 0 to 2, with a decoder that Device.setShareType(int) uses.
 */
package com.velravik.video.sdk.platform.constant;

public enum ShareType {
	/**
	 * 未分享
	 */
	NONE(0), 
	/**
	 * 公开分享
	 */
	PUBLIC(1),
	/**
	 * 私有分享
	 */
	PRIVATE(2);
	
	private int num;
	ShareType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
	
	/**
	 * Returns null for any code outside 0 to 2.
	 */
	public static ShareType getShareType(int share_type) {
        return share_type == 0 ? NONE : share_type == 1 ? PUBLIC
                : share_type == 2 ? PRIVATE : null;
    }
}
