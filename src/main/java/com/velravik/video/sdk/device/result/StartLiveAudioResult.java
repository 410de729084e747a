/*
 * Result of a startLiveAudio call, tagged with its request id and DeviceCmd.startLiveAudio.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class StartLiveAudioResult extends DeviceResult {

	public StartLiveAudioResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.startLiveAudio;
	}
}
