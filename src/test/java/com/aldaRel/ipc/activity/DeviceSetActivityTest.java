/*
 * Tests DeviceSetActivity, reached from the settings icon of a row in the camera list. The tests
 * first set up cameras and shares on the platform and log in. They then rename, share and delete
 * through the dialogs, checking each toast and the list rows both at once and after reopening the
 * real-time content. Other tests check that name and share are greyed out for a camera shared with
 * the user, that platform changes made meanwhile give their messages, and how renames and deletes
 * update the stored name numbers.
 */
package com.aldaRel.ipc.activity;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.utils.FileUtils;
import com.velravik.platform.standin.Platform;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeviceSetActivityTest extends CameraTest {

	/**
	 * The logged-in main screen. settings() reads its list, so every test sets this field before
	 * opening settings.
	 */
	private MainActivity main;

	@Test
	public void ownerRenamesSharesAndDeletesACamera() throws Exception {
		registerAccount(BOB, PASS);
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1, CAM2);
		main = logIn(ANN, PASS);
		Device cam1 = new Device();
		cam1.setDeviceId(CAM1);
		// Saves a thumbnail for CAM1 so the test can show that deleting the camera removes it.
		FileUtils.saveImage(cam1, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		File thumb = FileUtils.getDeviceThumbPath(ANN, cam1);
		assertTrue(thumb.isFile());
		DeviceSetActivity screen = settings(0);
		assertEquals(CAM1, ((TextView) screen.findViewById(R.id.device_id)).getText().toString());
		click(screen, R.id.tv_device_name);
		((EditText) dialog().findViewById(R.id.et_device_name)).setText("Garden");
		// The new name must appear in the list both at once and after the real-time content is
		// opened again.
		assertEquals(text(R.string.operate_success), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		click(screen, R.id.btn_back_device_set);
		assertTrue(screen.isFinishing());
		assertEquals(asList("Garden", "Cam02"), describe(rows(main)));
		menu(main, R.id.in_realtime);
		assertEquals(asList("Garden", "Cam02"), describe(rows(main)));

		screen = settings(0);
		// Inputs and messages pair by index. An empty field asks for a name. The user's own
		// address, in other case and padded with spaces, counts as already there. BOB succeeds the
		// first time and is already shared the second.
		String[] users = { "", " Ann@Example.com ", BOB, BOB };
		int[] messages = { R.string.share_device_input_name, R.string.add_device_id_already_have, R.string.operate_success,
				R.string.share_device_already_share };
		for (int i = 0; i < users.length; i++) {
			click(screen, R.id.tv_device_share);
			((EditText) dialog().findViewById(R.id.share_private_name)).setText(users[i]);
			assertEquals(users[i], text(messages[i]), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		}

		click(screen, R.id.tv_delete_device);
		assertEquals(text(R.string.operate_success), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		assertTrue(screen.isFinishing());
		// Deleting an owned camera also removes its stored thumbnail.
		assertFalse(thumb.exists());
		assertEquals(asList("Cam02"), describe(rows(main)));
		menu(main, R.id.in_realtime);
		assertEquals(asList("Cam02"), describe(rows(main)));
	}

	@Test
	public void cameraSharedWithMeIsRemovedFromMyList() throws Exception {
		registerAccount(ANN, PASS);
		ownerShares(ANN);
		main = logIn(ANN, PASS);
		// A shared camera shows the platform's name followed by its owner.
		assertEquals(asList("VK-CAM-0005 From owner@example.com"), describe(rows(main)));
		DeviceSetActivity screen = settings(0);
		click(screen, R.id.tv_delete_device);
		assertEquals(text(R.string.operate_success), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		assertTrue(screen.isFinishing());
		// For a shared camera, delete removes it from this user's list only.
		assertTrue(rows(main).isEmpty());
		menu(main, R.id.in_realtime);
		assertTrue(rows(main).isEmpty());
	}

	@Test
	public void ownerCheckGreysOutOnlyTheSettingsOfASharedCamera() throws Exception {
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1);
		ownerShares(ANN);
		// ANN logs in with the address in different case and must still be seen as the owner of
		// Cam01. Only the shared camera is restricted.
		main = logIn("Ann@Example.com", PASS);
		assertEquals(asList("Cam01", "VK-CAM-0005 From owner@example.com"), describe(rows(main)));
		DeviceSetActivity mine = settings(0);
		assertTrue(mine.findViewById(R.id.tv_device_name).isClickable());
		click(mine, R.id.tv_device_share);
		assertNotNull(dialog().findViewById(R.id.share_private_name));
		dialog().dismiss();

		DeviceSetActivity shared = settings(1);
		Dialog before = ShadowDialog.getLatestDialog();
		// The colour the disabled items must use.
		int grey = app.getResources().getColorStateList(R.color.cannot_click_text).getDefaultColor();
		for (int id : new int[] { R.id.tv_device_name, R.id.tv_device_share }) {
			TextView item = (TextView) shared.findViewById(id);
			assertFalse(item.isClickable());
			assertEquals(grey, item.getCurrentTextColor());
			// A click on a disabled item must open no dialog, so the latest dialog is still the
			// one from before.
			item.performClick();
			assertSame(before, dialog());
		}
		// Deleting stays allowed on a shared camera.
		assertTrue(shared.findViewById(R.id.tv_delete_device).isClickable());
	}

	@Test
	public void addAndDeleteFailuresGiveTheirMessages() throws Exception {
		registerAccount(BOB, PASS);
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1);
		ownerShares(ANN);
		main = logIn(ANN, PASS);
		// Waits for the list so that both settings rows exist.
		rows(main);
		DeviceSetActivity mine = settings(0);
		DeviceSetActivity shared = settings(1);
		addDevice(main, R.string.slide_add_only_device);
		AddLocalDeviceActivity add = open(AddLocalDeviceActivity.class);
		type(add, R.id.et_input_online_device_id, CAM4_OFFLINE);
		// Adding the offline camera gives the offline message.
		assertEquals(text(R.string.main_video_device_offline), toast(() -> click(add, R.id.btn_online_ok)));

		// deleted from another phone, then added by another user
		assertEquals(0, send(h -> Velravik.getSession().deviceDelete(0, CAM1, h)));
		click(mine, R.id.tv_delete_device);
		// The camera is gone on the platform, so delete answers not-exist and the screen stays
		// open.
		assertEquals(text(R.string.add_device_not_exist), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		// Now BOB owns CAM1. Deleting from ANN's screen must show no toast and leave the screen
		// open, checked once the pro_dele progress view is hidden.
		own(BOB, PASS, CAM1);
		int toasts = ShadowToast.shownToastCount();
		click(mine, R.id.tv_delete_device);
		press(AlertDialog.BUTTON_POSITIVE);
		waitFor("the answer", () -> mine.findViewById(R.id.pro_dele).getVisibility() != View.VISIBLE);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(mine.isFinishing());

		// the owner stopped sharing meanwhile
		own(OWNER, Platform.PRESET_OWNER_PASSWORD);
		// Cancels the share from the owner's session, so ANN's open screen then gets not-exist on
		// delete.
		assertEquals(0, send(h -> Velravik.getSession().userDeviceShare(0, CAM5_OWNED, ShareActionType.CANCEL_SHARE, ANN, h)));
		click(shared, R.id.tv_delete_device);
		assertEquals(text(R.string.add_device_not_exist), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		assertFalse(shared.isFinishing());
	}

	@Test
	public void renamingToANumberedNameKeepsTheOtherNumbers() throws Exception {
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1, CAM2);
		main = logIn(ANN, PASS);
		rows(main);
		// Each number is stored as it appears in the name, and each entry ends with a comma: Cam01
		// and Cam02 give "[01,, 02,]".
		assertEquals("[01,, 02,]", GlobalPrefs.getPreferences(app).getDeviceNameNumber());
		DeviceSetActivity screen = settings(0);
		click(screen, R.id.tv_device_name);
		((EditText) dialog().findViewById(R.id.et_device_name)).setText("Cam05");
		assertEquals(text(R.string.operate_success), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		// Renaming Cam01 to Cam05 drops 01 and adds 05, and 02 stays.
		assertEquals("[02,, 05,]", GlobalPrefs.getPreferences(app).getDeviceNameNumber());
	}

	@Test
	public void deletingACameraTakesOutOnlyItsOwnNumber() throws Exception {
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1, CAM2);
		// CAM1 is renamed to Cam102 on the platform before login.
		assertEquals(0, send(h -> Velravik.getSession().deviceEdit(0, CAM1, "Cam102", h)));
		main = logIn(ANN, PASS);
		assertEquals(asList("Cam102", "Cam02"), describe(rows(main)));
		DeviceSetActivity screen = settings(1);
		click(screen, R.id.tv_delete_device);
		assertEquals(text(R.string.operate_success), toast(() -> press(AlertDialog.BUTTON_POSITIVE)));
		// Deleting Cam02 in row 1 leaves only 102. The whole number is removed, not the "02"
		// inside "102".
		assertEquals("[102,]", GlobalPrefs.getPreferences(app).getDeviceNameNumber());
	}

	@Test
	public void pictureOrientationOffersTheFourOrientations() throws Exception {
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1);
		main = logIn(ANN, PASS);
		DeviceSetActivity screen = settings(0);
		click(screen, R.id.tv_device_pic_oritention);
		// The orientation dialog's list holds four entries.
		assertEquals(4, ((ListView) dialog().findViewById(R.id.list_alert)).getAdapter().getCount());
	}

	/** Opens the settings of the row of the camera list. */
	private DeviceSetActivity settings(int row) throws Exception {
		// Fails if the icon has no click listener. The next started activity is then opened as
		// DeviceSetActivity.
		assertTrue(rows(main).get(row).findViewById(R.id.iv_list_item_setting).performClick());
		return open(DeviceSetActivity.class);
	}
}
