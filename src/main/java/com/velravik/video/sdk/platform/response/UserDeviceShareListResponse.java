/*
 * Plain holder that pairs a device id with the users it is shared with.
 */
package com.velravik.video.sdk.platform.response;

public class UserDeviceShareListResponse {
	
	public String device_id;
	public String share_users[];
	
}
