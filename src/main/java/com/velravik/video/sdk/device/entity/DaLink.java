/*
 * Builds a camera pairing sound by turning the enum into its capabilities text and passing every
 * argument to a new FskAudioCodec, whose encode result is returned as is.
 */
package com.velravik.video.sdk.device.entity;

import com.velravik.video.jni.FskAudioCodec;
import com.velravik.video.sdk.device.constant.WifiEnctype;

/**
 * Pairing sound that hands a camera the Wi-Fi it should join.
 */
public class DaLink {

	/**
	 * Returns the sound as 16-bit mono PCM (little-endian bytes) at 48000 Hz. ip, mask, gateway
	 * and the two DNS addresses are read only when isDhcp is false; null when one of them does not
	 * resolve. A null enctype goes out as WPA2_AES.
	 */
	public static byte[] encode(String ssid, WifiEnctype enctype, String pass, boolean isDhcp, String ip, String mask, String gateway, String dns1, String dns2) {
		// A null enctype stays null here; no default is chosen in this class.
		String capabilities = enctype == null ? null : enctype.getCapabilities();
		return new FskAudioCodec().encode(ssid, capabilities, pass, isDhcp, ip, mask, gateway, dns1, dns2, null);
	}
}
