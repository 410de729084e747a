/*
 * Plain holder of public fields that describe one entry of a user's device list; it has no
 * behavior of its own.
 */
package com.velravik.video.sdk.platform.response;

public class UserDeviceListResponse
{

	public String sn;	
	public String device_id;
	public int device_type;
	public String ipaddr;
	public int channel_num;
    public String location;
    public int online;
    public int share_type;
    							
    public String like_name;
    public int is_like;
	public String owner_like_name;
	public String owner_name;
    public int get_type;
    
}
