/*
 * Result of a connect call, tagged with its request id and DeviceCmd.connect.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class ConnectResult extends DeviceResult {

	public ConnectResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.connect;
	}
}
