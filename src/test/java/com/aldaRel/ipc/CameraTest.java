/*
 * Shared base for the camera tests: fixed camera ids and accounts, helpers that talk to the
 * platform directly through the SDK, and helpers that drive and read the main screen. The platform
 * helpers (send, own, ownerShares) prepare server-side state before or during a test. menu,
 * addDevice, rows, describe, toast, dialog and press work on the UI, and idle the main looper
 * where posted work has to land. rows waits for the camera list to load, so a test can compare the
 * described rows right after an action.
 */
package com.aldaRel.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaRel.ipc.activity.MainActivity;
import com.velravik.platform.standin.Platform;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Base of the camera job tests: the cameras of stubs/data/cameras.json and main-screen helpers. */
public abstract class CameraTest extends AppTest {

	/** Online, on the LAN. */
	protected static final String CAM1 = "A1B2C3D4E5F60718293A4B5C6D7E8F01";
	/**
	 * Like CAM1, this camera is found by the LAN search.
	 */
	protected static final String CAM2 = "A1B2C3D4E5F60718293A4B5C6D7E8F02";
	/** Online, not on the LAN. */
	protected static final String CAM3 = "A1B2C3D4E5F60718293A4B5C6D7E8F03";
	/**
	 * When added by id, the platform answers that this camera is offline.
	 */
	protected static final String CAM4_OFFLINE = "A1B2C3D4E5F60718293A4B5C6D7E8F04";
	/** Added by OWNER, named VK-CAM-0005. */
	protected static final String CAM5_OWNED = "A1B2C3D4E5F60718293A4B5C6D7E8F05";
	/**
	 * Owns CAM5_OWNED and logs in with Platform.PRESET_OWNER_PASSWORD, not PASS.
	 */
	protected static final String OWNER = "owner@example.com";
	protected static final String ANN = "ann@example.com";
	protected static final String BOB = "bob@example.com";
	protected static final String PASS = "secret123";

	/**
	 * Lets toast() take lambdas that throw checked exceptions, which Runnable does not allow.
	 */
	protected interface Action {
		void run() throws Exception;
	}

	/** Sends one platform command and returns its code (0 done, -2 no answer). */
	protected static int send(Consumer<platformResultHandler> command) throws Exception {
		// -1 means no callback has run yet. The array is there because the anonymous handler can
		// only change a final local through its contents. A command failure stores the platform's
		// own code.
		final int[] code = { -1 };
		command.accept(new platformResultHandler() {
			public void onSuccess(PlatformResult result) { code[0] = 0; }
			public void onCommandExecFailure(PlatformResult result, int c) { code[0] = c; }
			public void onOtherFailure(PlatformResult result, HttpException e) { code[0] = -2; }
		});
		// Blocks until one of the three callbacks has run.
		waitFor("the platform", () -> code[0] != -1);
		return code[0];
	}

	/** The user, logged in on the platform, adds the cameras as Cam01, Cam02... */
	protected static void own(String user, String password, String... cameras) throws Exception {
		// Initializes the SDK with the test application first, so the login below has a session to
		// act on.
		Velravik.initialize(RuntimeEnvironment.getApplication());
		assertEquals(0, send(h -> Session.userLogin(0, user, password, null, null, h)));
		for (int i = 0; i < cameras.length; i++) {
			// Names count from 1 in the order given, so the third camera becomes Cam03. Index 9
			// would give "Cam0" + 10, which is Cam010.
			String camera = cameras[i], name = "Cam0" + (i + 1);
			assertEquals(0, send(h -> Velravik.getSession().deviceAdd(0, camera, name, h)));
		}
	}

	/** The owner shares VK-CAM-0005 with the user. */
	protected static void ownerShares(String user) throws Exception {
		// Logs the SDK session in as OWNER without adding any camera, so the share below is sent
		// as the owner.
		own(OWNER, Platform.PRESET_OWNER_PASSWORD);
		assertEquals(0, send(h -> Velravik.getSession().userDeviceShare(0, CAM5_OWNED,
				ShareActionType.ADD_PRIVATE_SHARE, user, h)));
	}

	/** Opens an entry of the main screen's menu and returns the content it shows. */
	protected static Fragment menu(MainActivity main, int entry) {
		click(main, entry);
		// Returns whatever fragment sits in content_frame after the click.
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Opens the add-device content from the menu and presses its button with the text. */
	protected static void addDevice(MainActivity main, int button) {
		Fragment add = menu(main, R.id.in_add_device);
		// If no button has that text, withText returns null and the click throws. Idling
		// afterwards lets the started activity or the posted work run.
		assertTrue(withText(add.getView(), main.getString(button)).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search for the first Button whose text equals the given one. Children are tried
	 * in order, and a view that is not a group ends the search at that node.
	 */
	private static View withText(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Pulls the camera list down from its first row, as a refresh is asked for. */
	protected static void pullDown(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		// The first row after the header views. y is its vertical middle: a row at top 40 with
		// height 100 gives y = 90.
		View first = list.getChildAt(list.getHeaderViewsCount());
		float y = first.getTop() + first.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		// A down, two moves 200 and 400 pixels lower 50 ms apart, then an up at the lowest point.
		// Together they drag the list 400 pixels down from that row.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, y + 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, y + 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 10, y + 400, 0));
	}

	/** The rows of the camera list once it has loaded, as the list draws them. */
	protected static List<View> rows(MainActivity main) throws Exception {
		waitForCameraList(main);
		ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		List<View> rows = new ArrayList<View>();
		ListAdapter adapter = list.getAdapter();
		// Starts after the header views so that only cameras are listed, and a null adapter gives
		// an empty list. Each row is built fresh by getView with no recycled view, so it shows the
		// adapter's current data.
		for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
			rows.add(adapter.getView(i, null, list));
		}
		return rows;
	}

	/** A row as the user reads it: the name, "From owner" of a shared camera, and "(offline)". */
	protected static String describe(View row) {
		String s = ((TextView) row.findViewById(R.id.tv_list_item_device_name)).getText().toString();
		TextView from = (TextView) row.findViewById(R.id.share_ower_name);
		if (from.getVisibility() == View.VISIBLE) {
			s += " " + from.getText();
		}
		// A visible background overlay marks an offline camera.
		return row.findViewById(R.id.tv_list_item_background).getVisibility() == View.VISIBLE ? s + " (offline)" : s;
	}

	protected static List<String> describe(List<View> rows) {
		List<String> all = new ArrayList<String>();
		for (View row : rows) {
			all.add(describe(row));
		}
		return all;
	}

	/** Does the action and returns the text of the toast it brings. */
	protected static String toast(Action action) throws Exception {
		// Counts the toasts before the action so that an older toast cannot end the wait. The
		// latest toast is then returned.
		int before = ShadowToast.shownToastCount();
		action.run();
		waitFor("a toast", () -> ShadowToast.shownToastCount() > before);
		return ShadowToast.getTextOfLatestToast();
	}

	/** The dialog on screen. */
	protected static AlertDialog dialog() {
		// Idles first so that a dialog shown through a posted task is on screen. The cast fails if
		// the latest dialog is not an AlertDialog.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button (AlertDialog.BUTTON_...) of the dialog on screen. */
	protected static void press(int button) {
		// Idles afterwards so the button's handler and the work it posts run before the caller
		// checks anything.
		dialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
