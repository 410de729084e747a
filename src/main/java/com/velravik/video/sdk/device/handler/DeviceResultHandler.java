/*
 * Each device command ends in one of these two calls; getRequestId and getRequestCommand on the
 * result tell which call it answers.
 */
package com.velravik.video.sdk.device.handler;

import com.velravik.video.sdk.device.result.DeviceResult;

/**
 * Receives the outcome of a Connection call, on the main thread.
 */
public interface DeviceResultHandler {

	void onSuccess(DeviceResult result);

	/**
	 * @param errorCode the camera's code, e.g. 1004 when the camera is offline
	 */
	void onFailure(DeviceResult result, int errorCode);
}
