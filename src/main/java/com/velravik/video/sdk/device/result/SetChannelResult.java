/*
 * Result of a setChannel call, tagged with its request id and DeviceCmd.setChannel.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class SetChannelResult extends DeviceResult {

	public SetChannelResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.setChannel;
	}
}
