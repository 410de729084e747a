/*
 * Result of a stopTalkBack call, tagged with its request id and DeviceCmd.stopTalkBack.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class StopTalkBackResult extends DeviceResult {

	public StopTalkBackResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.stopTalkBack;
	}
}
