/*
 * Lists the Wi-Fi security types, each holding the scan-style capabilities text that DaLink hands
 * to FskAudioCodec in place of the enum itself.
 */
package com.velravik.video.sdk.device.constant;

/**
 * Wi-Fi加密类型 (Wi-Fi security of the network a camera is told to join)
 *
 */
public enum WifiEnctype {
	/**
	 * 无效. Its capabilities name no cipher, so FskAudioCodec sends it as NONE.
	 */
	INVALID(""),
	/**
	 * 无加密，无密码
	 */
	NONE("[ESS]"),
	WEP("[WEP]"),
	WPA_TKIP("[WPA-PSK-TKIP]"),
	WPA_AES("[WPA-PSK-CCMP]"),
	WPA2_TKIP("[WPA2-PSK-TKIP]"),
	WPA2_AES("[WPA2-PSK-CCMP]");

	/**
	 * Fixed by the constant's constructor; there is no setter.
	 */
	private String capabilities;

	WifiEnctype(String capabilities) {
		this.capabilities = capabilities;
	}

	/**
	 * Capabilities text in the form of a Wi-Fi scan result, which FskAudioCodec maps to its
	 * WIFI_ENCTYPE_* number.
	 */
	public String getCapabilities() {
		return capabilities;
	}
}
