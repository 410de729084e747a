/*
 * Plain holder of a session key and user id from an auth reply.
 */
package com.velravik.video.sdk.platform.response;

public class UserAuthResponse {
	
	public String session_key;//登录令牌
	public String user_id;
}
