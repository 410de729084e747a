/*
 * Result of a stopLiveVideo call, tagged with its request id and DeviceCmd.stopLiveVideo.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class StopLiveVideoResult extends DeviceResult {

	public StopLiveVideoResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.stopLiveVideo;
	}
}
