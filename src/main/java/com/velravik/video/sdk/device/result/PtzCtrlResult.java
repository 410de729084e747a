/*
 * Result of a ptzCtrl call, tagged with its request id and DeviceCmd.ptzCtrl.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

public class PtzCtrlResult extends DeviceResult {

	public PtzCtrlResult(int requestId) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.ptzCtrl;
	}
}
