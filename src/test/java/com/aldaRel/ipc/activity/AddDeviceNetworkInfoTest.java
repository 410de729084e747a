/*
 * Checks the wifi setup reached from system settings. With the phone on HomeNet, the user types
 * the wifi password, goes on to the voice screen and sends. The audio played must be exactly the
 * DaLink encoding of those settings. Afterwards no new dialog may appear and VoiceService may not
 * be started.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.TextView;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.DaLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AddDeviceNetworkInfoTest extends CameraTest {

	@Test
	public void wifiResentFromSystemSettingsOnlyPlaysTheSound() throws Exception {
		// Fakes a connection to HomeNet so the screen takes that SSID as the network to send.
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("HomeNet");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(connected);
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Collects every buffer written to any AudioTrack, in order, so the whole sound can be
		// compared byte for byte.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		registerAccount(ANN, PASS);
		MainActivity main = logIn(ANN, PASS);

		menu(main, R.id.in_system_set);
		click(main, R.id.ly_wifi_set);
		AddDeviceNetworkInfo wifi = open(AddDeviceNetworkInfo.class);
		assertEquals(text(R.string.wifi_set), ((TextView) wifi.findViewById(R.id.tv_connect_wifi)).getText().toString());
		type(wifi, R.id.et_add_device_wifi_pass, "wifi-pass");
		click(wifi, R.id.btn_add_net_next_step);
		AddDeviceVoiceConnectActivity voice = open(AddDeviceVoiceConnectActivity.class);
		Dialog before = ShadowDialog.getLatestDialog();
		click(voice, R.id.btn_send_voice);

		// The expected bytes come from the same encoder, given HomeNet, WPA2_AES and the typed
		// password. Any other value passed by the screen changes the sound.
		assertArrayEquals(DaLink.encode("HomeNet", WifiEnctype.WPA2_AES, "wifi-pass", true, null, null, null, null, null),
				played.toByteArray());
		assertSame("no question after the sound", before, ShadowDialog.getLatestDialog());
		// Drains all started services; none of them may be the voice service.
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			assertNotEquals("com.aldaRel.ipc.service.VoiceService", started.getAction());
		}
	}
}
