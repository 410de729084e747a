/*
 * Tests adding a camera by id on AddLocalDeviceActivity, and the default names given to it. One
 * test finds the LAN cameras, checks the toast for each kind of refused id, then picks a LAN row
 * and adds it. Another rewrites the stored name numbers between adds to show how the next name is
 * chosen. A third feeds a QR frame to the scanner and returns its result to both add screens.
 */
package com.aldaRel.ipc.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.velravik.video.sdk.Velravik;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AddLocalDeviceActivityTest extends CameraTest {

	@Test
	public void lanCameraIsAddedUnderTheNextNameAndListed() throws Exception {
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1);
		MainActivity main = logIn(ANN, PASS);
		// ANN already owns CAM1, so the next default name is Cam02.
		assertEquals(asList("Cam01"), describe(rows(main)));
		addDevice(main, R.string.slide_add_only_device);
		AddLocalDeviceActivity screen = open(AddLocalDeviceActivity.class);
		ListView lan = (ListView) screen.findViewById(R.id.lv_lan_device_list);
		// The LAN list becomes visible when the search has finished.
		waitFor("the LAN search", () -> lan.getVisibility() == View.VISIBLE);
		// Cameras are read from positions 1 and 2; position 0 is not a camera.
		assertEquals(asList(CAM1, CAM2), asList(lan.getItemAtPosition(1), lan.getItemAtPosition(2)));

		// An empty id gives the prompt to enter one.
		assertEquals(text(R.string.add_device_input_id), toast(() -> click(screen, R.id.btn_online_ok)));
		// Each refused id pairs with the message at the same index: too short, unknown to the
		// platform, added by another user, already in the list.
		String[] refused = { "A1B2C3D4", "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", CAM5_OWNED, CAM1 };
		int[] messages = { R.string.wrong_id, R.string.add_device_not_exist, R.string.add_device_other_add,
				R.string.add_device_id_already_have };
		for (int i = 0; i < refused.length; i++) {
			type(screen, R.id.et_input_online_device_id, refused[i]);
			assertEquals(refused[i], text(messages[i]), toast(() -> click(screen, R.id.btn_online_ok)));
		}
		// Clicking LAN row 2 copies its id, CAM2, into the field.
		lan.performItemClick(null, 2, 2);
		TextView id = (TextView) screen.findViewById(R.id.et_input_online_device_id);
		assertEquals(CAM2, id.getText().toString());
		assertEquals(text(R.string.add_device_add_success), toast(() -> click(screen, R.id.btn_online_ok)));

		menu(main, R.id.in_realtime);
		assertEquals(asList("Cam01", "Cam02"), describe(rows(main)));
	}

	@Test
	public void nextDefaultNameIsOnePastTheHighestStoredNumber() throws Exception {
		registerAccount(ANN, PASS);
		MainActivity main = logIn(ANN, PASS);
		assertTrue(rows(main).isEmpty());
		addById(main, CAM1);
		// Numbers 3 and 7 are stored in this format. The next add takes 7 + 1 = 8, giving Cam08.
		GlobalPrefs.getPreferences(app).putDeviceNameNumber("[3,, 7,]");
		addById(main, CAM2);
		// Only 9 is stored, so CAM3 becomes Cam10.
		GlobalPrefs.getPreferences(app).putDeviceNameNumber("[9,]");
		addById(main, CAM3);
		menu(main, R.id.in_realtime);
		assertEquals(asList("Cam01", "Cam08", "Cam10"), describe(rows(main)));
		// the numbers of the names listed are the stored ones now
		assertEquals(0, send(h -> Velravik.getSession().deviceDelete(0, CAM1, h)));
		// After CAM1 is deleted on the platform, the highest listed number is 10, so it comes back
		// as Cam11.
		addById(main, CAM1);
		menu(main, R.id.in_realtime);
		assertEquals(asList("Cam11", "Cam08", "Cam10"), describe(rows(main)));
	}

	private void addById(MainActivity main, String camera) throws Exception {
		addDevice(main, R.string.slide_add_only_device);
		AddLocalDeviceActivity screen = open(AddLocalDeviceActivity.class);
		type(screen, R.id.et_input_online_device_id, camera);
		assertEquals(text(R.string.add_device_add_success), toast(() -> click(screen, R.id.btn_online_ok)));
	}

	@Test
	public void scannedQrCodeFillsTheIdOnBothAddScreens() throws Exception {
		registerAccount(ANN, PASS);
		MainActivity main = logIn(ANN, PASS);
		addDevice(main, R.string.slide_add_only_device);
		scan(open(AddLocalDeviceActivity.class), R.id.btn_scan_online_qr, R.id.et_input_online_device_id);
		addDevice(main, R.string.add_new_device_title);
		scan(open(AddNewDeviceActivity.class), R.id.btn_scan_offline_qr, R.id.et_input_offline_device_id);
	}

	private void scan(Activity screen, int button, int field) throws Exception {
		// The text typed first must be cleared when the scanner opens.
		type(screen, field, "typed before");
		click(screen, button);
		TextView id = (TextView) screen.findViewById(field);
		assertEquals("", id.getText().toString());
		Intent intent = nextActivity();
		assertEquals(QRCodeCaptureActivity.class.getName(), intent.getComponent().getClassName());
		QRCodeCaptureActivity scanner = Robolectric.buildActivity(QRCodeCaptureActivity.class, intent).setup().get();
		// The id is coded in lower case; the screen must show it in upper case as CAM3.
		BitMatrix code = new QRCodeWriter().encode(CAM3.toLowerCase(Locale.US), BarcodeFormat.QR_CODE, 240, 240);
		// A 240 by 240 frame: 57600 luma bytes plus half as many chroma bytes, 86400 in all.
		// Chroma is set to the neutral value 128.
		byte[] frame = new byte[240 * 240 * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		for (int i = 0; i < 240 * 240; i++) {
			// Luma is filled row by row, black where a QR module is set and white elsewhere. i %
			// 240 is x and i / 240 is y.
			frame[i] = code.get(i % 240, i / 240) ? 0 : (byte) 255;
		}
		scanner.decodeFrame(frame, 240, 240);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(scanner.isFinishing());
		// Hands the scanner's result back to the add screen under the original request intent, as
		// happens on return.
		shadowOf(screen).receiveResult(intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals(CAM3, id.getText().toString());
	}
}
