/*
 * Public fields whose snake_case names match the reply keys, since Json maps names as they are.
 */
package com.velravik.video.sdk.platform.response;

/**
 * code_msg of UserInfo; fields the reply omits stay null.
 */
public class UserInfoResponse {

	public String user_name;
	public String like_name;
	public String sign_text;
	public String photo_url;
}
