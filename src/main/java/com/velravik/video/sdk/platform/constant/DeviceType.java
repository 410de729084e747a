/*
 * Device kinds with integer codes 1 to 3, converted in both directions.
 */
package com.velravik.video.sdk.platform.constant;

/**
 * 设备类型
 *
 */
public enum DeviceType {
	IPC(1), 
	DVR(2), 
	NVR(3);

	private int num;

	DeviceType(int num) {
		this.num = num;
	}

	/**
	 * An unknown code such as 7 falls back to IPC instead of null.
	 */
	public static DeviceType getDeviceType(int device_Type) {
		switch (device_Type) {
		case 1:
			return IPC;
		case 2:
			return DVR;
		case 3:
			return NVR;
		default:
			return IPC;
		}
	}

	public int getNum() {
		return num;
	}

}
