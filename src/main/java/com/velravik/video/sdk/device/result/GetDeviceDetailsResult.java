/*
 * Result of getDeviceDetails carrying the request id and the details; the one-argument constructor
 * delegates with null, so getDeviceDetails must be checked for null before use.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.entity.DeviceDetails;

public class GetDeviceDetailsResult extends DeviceResult {

	private DeviceDetails details;

	/**
	 * Without details, for a failure.
	 */
	public GetDeviceDetailsResult(int requestId) {
		this(requestId, null);
	}

	public GetDeviceDetailsResult(int requestId, DeviceDetails details) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.getDeviceDetails;
		this.details = details;
	}

	public DeviceDetails getDeviceDetails() {
		return details;
	}
}
