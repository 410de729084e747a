/*
 * Mutable record of one camera that answered a LAN search, filled by setters;
 * SearchLanDeviceResult carries a list of them, and only deviceId can be read back.
 */
package com.velravik.video.sdk.device.entity;

/**
 * A camera that answered the LAN search.
 */
public class LanDeviceInfo {

	private String deviceId;
	private int channelNum;
	private int deviceType;
	/**
	 * Addresses are kept as the text given, not parsed.
	 */
	private String ip;
	private String netmask;
	private int p2pPort;
	private String sn;
	private int versionApi;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setNetmask(String netmask) {
		this.netmask = netmask;
	}

	public void setP2pPort(int p2pPort) {
		this.p2pPort = p2pPort;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setVersionApi(int versionApi) {
		this.versionApi = versionApi;
	}
}
