/*
 * Walks the whole sound-based setup for a new camera, from the main screen through the ID, Wi-Fi
 * and sound screens, and then controls the polling service that waits for the camera to come
 * online. The service's private timer is swapped for Polls before create, so no poll runs by
 * itself and each poll() runs one task and waits for its logged answer. The tests cover a camera
 * that comes online and is added, one still offline after twelve polls, and a back press that
 * stops polling. stopPolls cancels the timer and the service's static instance after every test,
 * so no poll carries over.
 */
package com.aldaRel.ipc.service;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.AddDeviceNetworkInfo;
import com.aldaRel.ipc.activity.AddDeviceVoiceConnectActivity;
import com.aldaRel.ipc.activity.AddDeviceWifiList;
import com.aldaRel.ipc.activity.AddNewDeviceActivity;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.fragment.FragmentRealTimeTogether;
import com.velravik.video.sdk.device.constant.WifiEnctype;
import com.velravik.video.sdk.device.entity.DaLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class VoiceConnectDeviceServiceTest extends CameraTest {

	/** Holds the poll task instead of running it every 10 s; the test runs each poll. */
	static class Polls extends Timer {
		/**
		 * Set on each schedule call and run by poll(); it is null until the service has scheduled
		 * its task.
		 */
		TimerTask task;

		Polls() {
			// A daemon timer, so its thread cannot keep the test JVM alive after the run.
			super(true);
		}

		@Override
		public void schedule(TimerTask task, long delay, long period) {
			this.task = task;
			// The task is still handed to the real timer with its period, but a delay of one hour
			// keeps it from firing during a test. Only poll() runs it, and the service's cancel
			// and purge still act on it.
			super.schedule(task, 3600000, period);
		}
	}

	private final Polls polls = new Polls();
	/**
	 * Counts poll() calls, so each wait can expect one more logged answer than the last.
	 */
	private int polled;
	private MainActivity main;
	private Intent idIntent, wifiIntent, voiceIntent;
	private AddNewDeviceActivity idScreen;
	private AddDeviceNetworkInfo wifi;
	private AddDeviceVoiceConnectActivity voice;

	@After
	public void stopPolls() {
		polls.cancel();
		if (VoiceConnectDeviceService.voiceService != null) {
			// voiceService is static and outlives the test, so it is stopped and cleared here or
			// the next test would start against a stale instance.
			VoiceConnectDeviceService.voiceService.stopService();
		}
		VoiceConnectDeviceService.voiceService = null;
	}

	@Test
	public void newCameraSetUpBySoundIsAddedOnceOnline() throws Exception {
		WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		WifiInfo connected = ShadowWifiInfo.newInstance();
		shadowOf(connected).setSSID("HomeNet");
		shadowOf(wifiManager).setConnectionInfo(connected);
		// The scan list holds two networks in this order, so position 1 in the Wi-Fi list is
		// Office while HomeNet stays the one connected.
		shadowOf(wifiManager).setScanResults(asList(ShadowScanResult.newInstance("HomeNet", "02:00:00:00:00:01", "[WPA2-PSK]", -50, 2412),
				ShadowScanResult.newInstance("Office", "02:00:00:00:00:02", "[WPA2-PSK]", -70, 2437)));
		ByteArrayOutputStream played = new ByteArrayOutputStream();
		// Collects every byte the app plays through AudioTrack, so the sound can be compared with
		// DaLink's encoding afterwards.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
		// The camera starts offline, so the service has to keep polling until it is switched
		// online below.
		server.platform().setOnline(CAM3, false);

		Intent service = sendSound(CAM3, () -> {
			TextView ssid = (TextView) wifi.findViewById(R.id.et_add_device_wifi_name);
			assertEquals("HomeNet", ssid.getText().toString());
			click(wifi, R.id.rl_get_wifi_list);
			Intent listIntent = nextActivity();
			AddDeviceWifiList list = Robolectric.buildActivity(AddDeviceWifiList.class, listIntent).setup().get();
			ListView networks = (ListView) list.findViewById(R.id.dev_wifi_content_lv);
			waitFor("the Wi-Fi list", () -> networks.getAdapter() != null);
			// Chooses Office, the second network, which differs from the connected HomeNet, so the
			// Wi-Fi name field is seen to change.
			networks.performItemClick(null, 1, 1);
			returnResult(list, listIntent, wifi);
			assertEquals("Office", ssid.getText().toString());

			TextView pass = (TextView) wifi.findViewById(R.id.et_add_device_wifi_pass);
			type(wifi, R.id.et_add_device_wifi_pass, "typo");
			assertEquals(View.VISIBLE, wifi.findViewById(R.id.btn_add_device_wifi_pass_del).getVisibility());
			// The delete button shows once there is text and clears the password field.
			click(wifi, R.id.btn_add_device_wifi_pass_del);
			assertEquals("", pass.getText().toString());
			click(wifi, R.id.ly_show_pass);
			assertTrue(((CheckBox) wifi.findViewById(R.id.cb_show_pass)).isChecked());
			// Ticking show-password switches the field to visible-password input.
			assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pass.getInputType());
			type(wifi, R.id.et_add_device_wifi_pass, "wifi-pass");
		});
		// The played audio must match DaLink's encoding of exactly the chosen network, cipher and
		// typed password, byte for byte.
		assertArrayEquals(DaLink.encode("Office", WifiEnctype.WPA2_AES, "wifi-pass", true, null, null, null, null, null),
				played.toByteArray());
		waitFor("the sound screen to close", voice::isFinishing);
		// Results are passed back from the innermost screen outward, each one finishing before its
		// parent receives the result, until the real-time list is showing on the main screen.
		returnResult(voice, voiceIntent, wifi);
		returnResult(wifi, wifiIntent, idScreen);
		returnResult(idScreen, idIntent, main);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentRealTimeTogether);

		start(service);
		// The first poll finds the camera offline, so only the ongoing notification, id 0, is
		// posted.
		poll();
		assertEquals(text(R.string.dev_voice_connect_adding), notification(0).tickerText.toString());
		server.platform().setOnline(CAM3, true);
		poll();
		waitFor("the camera to be added", () -> notification(1) != null);
		assertEquals(text(R.string.add_device_add_success), notification(1).extras.getString(Notification.EXTRA_TEXT));
		// Success replaces the ongoing notification, and the service stops itself.
		assertNull(notification(0));
		assertEquals(service, shadowOf(app).getNextStoppedService());
		menu(main, R.id.in_realtime);
		assertEquals(asList("Cam01"), describe(rows(main)));
	}

	@Test
	public void cameraStillOfflineAfterTwelvePollsEndsWithTheOfflineNotice() throws Exception {
		Intent service = sendSound(CAM4_OFFLINE, () -> { });
		start(service);
		for (int i = 1; i <= 12; i++) {
			// Notification 1 must stay absent up to and including poll 12, so only the twelfth
			// offline answer ends the wait.
			assertNull("after poll " + i, notification(1));
			poll();
		}
		assertEquals(text(R.string.main_video_device_offline), notification(1).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(service, shadowOf(app).getNextStoppedService());
		// purge returns how many cancelled tasks it removed, so 1 means the service cancelled its
		// poll task.
		assertEquals("the poll was cancelled", 1, polls.purge());
	}

	@Test
	public void backOnTheMainScreenStopsThePolling() throws Exception {
		Intent service = sendSound(CAM4_OFFLINE, () -> { });
		start(service);
		poll();
		// A back press on the main screen is enough to stop the service and cancel its poll task,
		// with no thirteenth poll needed.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(service, shadowOf(app).getNextStoppedService());
		assertEquals("the poll was cancelled", 1, polls.purge());
	}

	/** From the main screen: add a new camera, its ID, the Wi-Fi page, the sound and "yes". */
	private Intent sendSound(String camera, Action onWifiPage) throws Exception {
		registerAccount(ANN, PASS);
		main = logIn(ANN, PASS);
		addDevice(main, R.string.add_new_device_title);
		idIntent = nextActivity();
		idScreen = Robolectric.buildActivity(AddNewDeviceActivity.class, idIntent).setup().get();
		type(idScreen, R.id.et_input_offline_device_id, camera);
		click(idScreen, R.id.btn_offline_voice_connect);
		wifiIntent = nextActivity();
		wifi = Robolectric.buildActivity(AddDeviceNetworkInfo.class, wifiIntent).setup().get();
		onWifiPage.run();
		click(wifi, R.id.btn_add_net_next_step);
		voiceIntent = nextActivity();
		voice = Robolectric.buildActivity(AddDeviceVoiceConnectActivity.class, voiceIntent).setup().get();
		click(voice, R.id.btn_send_voice);
		// Pressing send first asks for confirmation, and the service only starts after yes.
		AlertDialog question = dialog();
		assertEquals(text(R.string.dev_voice_connect_tips), shadowOf(question).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		// A one-element array lets the lambda keep the intent it consumed.
		Intent[] started = new Intent[1];
		// getNextStartedService removes each intent it returns, so the wait skips past other
		// started services until the voice service's action appears.
		waitFor("the service to start", () -> (started[0] = shadowOf(app).getNextStartedService()) != null
				&& "com.aldaRel.ipc.service.VoiceService".equals(started[0].getAction()));
		// Drains the stopped-service queue so that the later getNextStoppedService checks only see
		// stops that happen after this point.
		while (shadowOf(app).getNextStoppedService() != null) {
			// the stop before the start
		}
		return started[0];
	}

	/** Starts the service as the system would, from the intent the app started it with. */
	private void start(Intent intent) throws Exception {
		// Built from the intent the app started, so the service reads the same extras it would get
		// on a device.
		ServiceController<VoiceConnectDeviceService> service = Robolectric.buildService(VoiceConnectDeviceService.class, intent);
		java.lang.reflect.Field timer = VoiceConnectDeviceService.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// The field is replaced before create, because the service schedules on that timer once
		// started, and only Polls keeps hold of the task.
		timer.set(service.get(), polls);
		service.create().startCommand(0, 1);
	}

	/** One poll of the platform, and the service's handling of the answer to it (as it logs it). */
	private void poll() throws Exception {
		// The task runs on the test thread; its answer comes back asynchronously and is logged.
		polls.task.run();
		int poll = ++this.polled;
		// Each poll's answer leaves exactly one matching line under tag "iii", so after poll 3 the
		// wait needs three such lines; a poll that logs twice or not at all stalls here.
		waitFor("the answer to poll " + poll, () -> ShadowLog.getLogsForTag("iii").stream()
				.filter(log -> log.msg.matches("Voice-+(onSuccess|onOtherFailure)-->|Voice--ExecFailure.*")).count() == poll);
	}

	private Notification notification(int id) {
		// Returns null when no notification with that id is currently posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	private void returnResult(Activity from, Intent intent, Activity to) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		// Idling lets work posted by the receiving screen's result handling run before the next
		// step.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
