/*
 * Result of a startTalkBack call, tagged with its request id and DeviceCmd.startTalkBack.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class StartTalkBackResult extends DeviceResult {

	public StartTalkBackResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.startTalkBack;
	}
}
