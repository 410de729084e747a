/*
 * Base of all device results; every subclass constructor sets both protected fields, fixing reqCmd
 * to its own DeviceCmd.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;

/**
 * The request id given to a Connection call and the command it answers.
 */
public class DeviceResult {

	protected int requestId;
	protected DeviceCmd reqCmd;

	public int getRequestId() {
		return requestId;
	}

	public DeviceCmd getRequestCommand() {
		return reqCmd;
	}
}
