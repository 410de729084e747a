/*
 * Pan and tilt directions, each holding the number 1 to 4 that getNum returns.
 */
package com.velravik.video.sdk.device.constant;

/**
 * 云台控制方向 (one step of the camera's pan and tilt)
 *
 */
public enum PTZ {
	/** 上 */
	UP(1),
	/** 下 */
	DOWN(2),
	/** 左 */
	LEFT(3),
	/** 右 */
	RIGHT(4);

	private int num;
	PTZ(int num) {
		this.num = num;
	}

	public int getNum() {
		return num;
	}
}
