/*
 * Result of a setOrientation call, tagged with its request id and DeviceCmd.setOrientation.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class SetOrientationResult extends DeviceResult {

	public SetOrientationResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.setOrientation;
	}
}
