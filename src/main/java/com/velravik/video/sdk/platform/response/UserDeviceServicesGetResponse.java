/*
 * Plain holder of one device service entry: its type, value, expiry and argument.
 */
package com.velravik.video.sdk.platform.response;

public class UserDeviceServicesGetResponse {
	
	public String device_id;
	
	public int service_type;
	
	public int service_value;
	
	public int expire_time;
	
	public String service_arg;
	
}
