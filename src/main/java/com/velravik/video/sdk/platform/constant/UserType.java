/*
 * Account kinds with their numbers; EMAIL, number 1, is the only one.
 */
package com.velravik.video.sdk.platform.constant;

/**
 * 用户类型 (the kind of account name a user registers with)
 *
 */
public enum UserType {
	/**
	 * 邮箱账号
	 */
	EMAIL(1);

	private int num;
	UserType(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
}
