/*
 * Result of searchLanDevice; the constructor stores the list reference itself, so changes made to
 * that list later show through getDeviceList.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.LanDeviceInfo;

import java.util.List;

public class SearchLanDeviceResult extends DeviceResult {

	private List<LanDeviceInfo> deviceList;

	public SearchLanDeviceResult(int requestId, List<LanDeviceInfo> deviceList) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.searchLanDevice;
		this.deviceList = deviceList;
	}

	/**
	 * The cameras found on the LAN; empty when none answered.
	 */
	public List<LanDeviceInfo> getDeviceList() {
		return deviceList;
	}
}
