/*
 * Checks that DaLink's Wi-Fi sound decodes back to the expected setup payload, and that an invalid
 * static address produces no sound at all. payload builds that expected byte layout, and
 * FskAudioCodec listens to the encoded PCM with silence added around it.
 */
package com.velravik.video.sdk.device.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.velravik.video.jni.FskAudioCodec;
import com.velravik.video.sdk.device.constant.WifiEnctype;

@RunWith(RobolectricTestRunner.class)
public class DaLinkTest {

	/**
	 * Layout: a leading 1, the cipher byte, the name's length and bytes, the key's length and
	 * bytes, and two trailing zeros. Lengths are single bytes, so a name or key over 255 bytes
	 * would not fit.
	 */
	private static byte[] payload(String ssid, int enctype, String pass) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(enctype);
		// getBytes uses the platform's default charset, which the length checks below expect to
		// give UTF-8.
		byte[] name = ssid.getBytes(), key = pass.getBytes();
		out.write(name.length);
		out.write(name, 0, name.length);
		out.write(key.length);
		out.write(key, 0, key.length);
		out.write(0);
		out.write(0);
		return out.toByteArray();
	}

	@Test
	public void soundDecodesBackToThePayload() {
		byte[] pcm = DaLink.encode("Café Ölberg", WifiEnctype.WPA2_AES, "secret pass 123", true, null, null, null, null, null);
		assertTrue(pcm.length > 48000);
		// An even byte count means the PCM is made of whole two-byte samples.
		assertEquals(0, pcm.length % 2);

		final List<String> heard = new ArrayList<String>();
		FskAudioCodec codec = new FskAudioCodec();
		codec.setOnIdentifiedListener(new FskAudioCodec.OnIdentifiedListener() {
			@Override
			public void identifiedListener(String result) {
				heard.add(result);
			}
		});
		// Adds 4800 zero bytes before and after the signal (9600 in all), so the decoder must find
		// the message inside silence.
		byte[] padded = new byte[pcm.length + 9600];
		System.arraycopy(pcm, 0, padded, 4800, pcm.length);
		codec.decode(padded);

		assertEquals(1, heard.size());
		// Each length byte counts the UTF-8 bytes that follow it: 13 for the name's 11 letters.
		assertEquals(13, heard.get(0).charAt(2));
		// The decoded string has 11 characters for the name's 13 bytes, so the key length sits at
		// 3 + 11 = 14 and holds 15, the byte length of "secret pass 123".
		assertEquals(15, heard.get(0).charAt(3 + "Café Ölberg".length()));
		// Passing 6 here means encode writes 6 as the cipher byte for WPA2_AES.
		assertEquals(new String(payload("Café Ölberg", 6, "secret pass 123")), heard.get(0));
	}

	@Test
	public void staticAddressThatDoesNotResolveMakesNoSound() {
		// The address ends in 300, which is not a valid octet, so encode returns null instead of
		// any sound.
		assertNull(DaLink.encode("HomeNet", WifiEnctype.WPA2_AES, "secret", false, "192.168.1.300", "255.255.255.0",
				"192.168.1.1", "192.168.1.1", "8.8.8.8"));
	}
}
