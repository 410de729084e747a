/*
 * Result of a stopLiveAudio call, tagged with its request id and DeviceCmd.stopLiveAudio.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class StopLiveAudioResult extends DeviceResult {

	public StopLiveAudioResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.stopLiveAudio;
	}
}
