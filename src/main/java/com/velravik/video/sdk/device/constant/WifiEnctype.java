package com.velravik.video.sdk.device.constant;

/**
 * Wi-Fi加密类型 (Wi-Fi security of the network a camera is told to join)
 *
 */
public enum WifiEnctype {
	/**
	 * 无效. Its capabilities name no cipher, so FskAudioCodec sends it as NONE.
	 */
	INVALID(0, ""),
	/**
	 * 无加密，无密码
	 */
	NONE(1, "[ESS]"),
	WEP(2, "[WEP]"),
	WPA_TKIP(3, "[WPA-PSK-TKIP]"),
	WPA_AES(4, "[WPA-PSK-CCMP]"),
	WPA2_TKIP(5, "[WPA2-PSK-TKIP]"),
	WPA2_AES(6, "[WPA2-PSK-CCMP]");

	private int num;
	private String capabilities;

	WifiEnctype(int num, String capabilities) {
		this.num = num;
		this.capabilities = capabilities;
	}

	/**
	 * The same number as FskAudioCodec's WIFI_ENCTYPE_* constant of that name.
	 */
	public int getNum() {
		return num;
	}

	/**
	 * Capabilities text in the form of a Wi-Fi scan result, which FskAudioCodec maps to getNum().
	 */
	public String getCapabilities() {
		return capabilities;
	}
}
