/*
 * Result of a destroy call, tagged with its request id and DeviceCmd.destroy.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class DestroyResult extends DeviceResult {

	public DestroyResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.destroy;
	}
}
