/*
 * Result of getOrientation carrying the request id and the orientation; the one-argument
 * constructor delegates with null, so getOrientation can return null.
 */
package com.velravik.video.sdk.device.result;

import com.velravik.video.sdk.device.constant.DeviceCmd;
import com.velravik.video.sdk.device.constant.Orientation;

public class GetOrientaionResult extends DeviceResult {

	private Orientation orientation;

	/**
	 * Without an orientation, for a failure.
	 */
	public GetOrientaionResult(int requestId) {
		this(requestId, null);
	}

	public GetOrientaionResult(int requestId, Orientation orientation) {
		this.requestId = requestId;
		this.reqCmd = DeviceCmd.getOrientation;
		this.orientation = orientation;
	}

	public Orientation getOrientation() {
		return orientation;
	}
}
