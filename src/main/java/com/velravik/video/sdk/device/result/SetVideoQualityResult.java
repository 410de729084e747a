/*
 * Result of a setVideoQuality call, tagged with its request id and DeviceCmd.setVideoQuality.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class SetVideoQualityResult extends DeviceResult {

	public SetVideoQualityResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.setVideoQuality;
	}
}
