/*
 * Holds a user's profile fields. The constructor sets them once and the class exposes only
 * getters. It is Serializable with a fixed serialVersionUID.
 */
package com.velravik.video.sdk.platform.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = -2296937493272621032L;
	private String userName;
	private String likeName;
	private String sign;
	private String photoUrl;

	/**
	 * Stores each argument as given, without null checks.
	 */
	public UserInfo(String userName, String likeName, String sign, String photoUrl) {
		this.userName = userName;
		this.likeName = likeName;
		this.sign = sign;
		this.photoUrl = photoUrl;
	}

	public String getUserName() {
		return userName;
	}

	public String getLikeName() {
		return likeName;
	}

	public String getSign() {
		return sign;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
}
