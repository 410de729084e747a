/*
 * Result of a startLiveVideo call, tagged with its request id and DeviceCmd.startLiveVideo.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class StartLiveVideoResult extends DeviceResult {

	public StartLiveVideoResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.startLiveVideo;
	}
}
