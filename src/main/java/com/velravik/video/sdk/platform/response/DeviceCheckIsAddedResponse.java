/*
 * Plain holder of public fields that tell whether a device was added.
 */
package com.velravik.video.sdk.platform.response;

public class DeviceCheckIsAddedResponse {
	
	public String device_id;
	public String owner_like_name;
	public String owner_name;
	public int is_added;
	public int online;

}
