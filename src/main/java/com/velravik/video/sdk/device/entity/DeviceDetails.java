/*
 * Mutable record of a camera's self-report, filled by its setters with no checks; channel count,
 * device id and sn can also be read back.
 */
package com.velravik.video.sdk.device.entity;

/**
 * What a camera tells about itself; SD card sizes in bytes.
 */
public class DeviceDetails {

	/**
	 * Version and type numbers are stored as given, unchecked.
	 */
	private int apiVersion;
	private int channelNum;
	private String deviceId;
	private int deviceType;
	private String name;
	private String romVersion;
	/**
	 * Longs, so card sizes past 2^31 - 1 bytes, about 2 GiB, fit.
	 */
	private long sdcardFree;
	private long sdcardSize;
	private String sn;

	public void setApiVersion(int apiVersion) {
		this.apiVersion = apiVersion;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRomVersion(String romVersion) {
		this.romVersion = romVersion;
	}

	public void setSdcardFree(long sdcardFree) {
		this.sdcardFree = sdcardFree;
	}

	public void setSdcardSize(long sdcardSize) {
		this.sdcardSize = sdcardSize;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}
}
