/*
 * Holds the result of a per-device state query: whether the device was added and by whom, the
 * owner's names, and the online status. The setters take ready enum values and do no decoding. The
 * only conversion is in setOwnerLikeName.
 */
package com.velravik.video.sdk.platform.entity;

import com.velravik.video.sdk.platform.constant.AddType;
import com.velravik.video.sdk.platform.constant.OnlineType;

/**
 * 设备状态，指是否已添加，在线状态
 */
public class DeviceState {

	private String deviceId;
	private AddType addTyep;
	private String ownerName;
	private String ownerLikeName;
	private OnlineType onlineType;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public AddType getAddType() {
		return addTyep;
	}

	public void setAddType(AddType addTyep) {
		this.addTyep = addTyep;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerLikeName() {
		return ownerLikeName;
	}

	public void setOwnerLikeName(String ownerLikeName) {
		// A null argument is stored as an empty string. getOwnerLikeName can therefore return null
		// only before this setter has first been called.
		if (ownerLikeName == null) {
			this.ownerLikeName = "";
		} else {
			this.ownerLikeName = ownerLikeName;
		}
	}

	public OnlineType getOnlineType() {
		return onlineType;
	}

	public void setOnlineType(OnlineType onlineType) {
		this.onlineType = onlineType;
	}

}
