/*
 * Tests the my-share page of the main screen, which lists the owner's shared cameras as groups
 * with the users each is shared with as children. Accounts and shares are set up on the test
 * server through the platform session before logging in. groups() then reads the list back as
 * sorted "camera: users" lines. The tests cover cancelling one share, a camera removed while its
 * users are being fetched, a page view rebuilt by detach and attach, and the end of the
 * user-fetching thread once the page is left.
 */
package com.aldaRel.ipc.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.platform.constant.ShareActionType;
import com.velravik.video.sdk.platform.request.UserDeviceDelRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyShareTest extends CameraTest {

	private static final String CY = "cy@example.com";

	@Test
	public void mySharedCamerasAreListedWithTheirUsersAndAShareIsCancelled() throws Exception {
		registerAccount(BOB, PASS);
		registerAccount(CY, PASS);
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1, CAM2, CAM3);
		for (String[] share : new String[][] { { CAM1, BOB }, { CAM1, CY }, { CAM2, BOB } }) {
			// Cam01 is shared with both other users and Cam02 with Bob only; each share must
			// return 0 before anyone logs in.
			assertEquals(0, send(h -> Velravik.getSession().userDeviceShare(0, share[0], ShareActionType.ADD_PRIVATE_SHARE, share[1], h)));
		}
		MainActivity main = logIn(ANN, PASS);
		ExpandableListView list = shares(main);
		// Cam03 is owned but shared with no one, so it gets no group.
		assertEquals(asList("Cam01: " + BOB + ", " + CY, "Cam02: " + BOB), groups(list));

		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// Groups come in adapter order, so Cam01's index is found first; with only two groups, any
		// group 0 other than Cam01 means index 1.
		int cam1 = "Cam01".equals(adapter.getGroup(0)) ? 0 : 1;
		// The delete button of Cam01's first child must only ask for confirmation; nothing is sent
		// before the dialog is answered.
		adapter.getChildView(cam1, 0, false, null, list).findViewById(R.id.btn_share_delete).performClick();
		assertEquals(text(R.string.share_cancel_really), shadowOf(dialog()).getMessage().toString());
		// The first cancel is confirmed and the second dismissed with the negative button, so only
		// one share is removed, and the result of toast() must be the success text.
		assertEquals(text(R.string.operate_success), toast(() -> {
			dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Before the reply comes, the other user's cancel is opened and dismissed.
			adapter.getChildView(cam1, 1, false, null, list).findViewById(R.id.btn_share_delete).performClick();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		}));
		// The list on screen is updated in place, and opening the page again shows the same lines,
		// so the removal reached the server and not only the adapter.
		assertEquals(asList("Cam01: " + CY, "Cam02: " + BOB), groups(list));
		assertEquals(asList("Cam01: " + CY, "Cam02: " + BOB), groups(shares(main)));
	}

	@Test
	public void aCameraWhoseUsersCannotBeReadStillLetsTheListShow() throws Exception {
		registerAccount(BOB, PASS);
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1, CAM2);
		for (String camera : new String[] { CAM1, CAM2 }) {
			assertEquals(0, send(h -> Velravik.getSession().userDeviceShare(0, camera, ShareActionType.ADD_PRIVATE_SHARE, BOB, h)));
		}
		// Only the log-in screen's session key is kept to remove a camera with.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		MainActivity main = logIn(ANN, PASS);
		rows(main);
		// The session key from the heartbeat service intent lets the test remove a camera
		// directly, outside the app.
		String key = heartbeatIntent().getStringExtra("session_key");
		// The platform answers once the screen has asked; Cam02 is removed after the shared cameras
		// are listed and before their users are asked for.
		synchronized (server.platform()) {
			click(main, R.id.in_my_share);
		}
		// The test spins until the main looper has work queued, the sign that a reply has been
		// posted back to the screen, and only then removes Cam02.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(2);
		}
		// Cam02 is deleted with the log-in session's key; 0 is asserted as the result.
		assertEquals(0, post(new UserDeviceDelRequest(0, key, CAM2)));
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lv_my_share);
		waitFor("my shares", () -> list.getExpandableListAdapter() != null);
		// Cam02 still has a group, shown as "Cam02:" with no users, and Cam01 keeps its user, so
		// one failed lookup does not stop the list.
		assertEquals(asList("Cam01: " + BOB, "Cam02:"), groups(list));
	}

	@Test
	public void aRecreatedViewListsTheSharesOnce() throws Exception {
		registerAccount(BOB, PASS);
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1);
		assertEquals(0, send(h -> Velravik.getSession().userDeviceShare(0, CAM1, ShareActionType.ADD_PRIVATE_SHARE, BOB, h)));
		MainActivity main = logIn(ANN, PASS);
		shares(main);
		FragmentManager fragments = main.getSupportFragmentManager();
		Fragment shown = fragments.findFragmentById(R.id.content_frame);
		// Detaching and attaching the same fragment tears down and rebuilds its view, and each
		// executePendingTransactions runs its step at once.
		fragments.beginTransaction().detach(shown).commit();
		fragments.executePendingTransactions();
		fragments.beginTransaction().attach(shown).commit();
		fragments.executePendingTransactions();
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lv_my_share);
		waitFor("my shares", () -> list.getExpandableListAdapter() != null);
		// A single "Cam01: " + BOB line means the rebuilt view did not add the shares a second
		// time.
		assertEquals(asList("Cam01: " + BOB), groups(list));
	}

	@Test
	public void leavingTheScreenEndsItsQueueThread() throws Exception {
		registerAccount(ANN, PASS);
		MainActivity main = logIn(ANN, PASS);
		// The count is taken before the page opens, so threads that already exist are not credited
		// to it.
		long before = queues();
		View loading = menu(main, R.id.in_my_share).getView().findViewById(R.id.ly_loading_share_list);
		// Once the loading view is no longer visible, the share list has finished loading.
		waitFor("my shares", () -> loading.getVisibility() != View.VISIBLE);
		// Exactly one new queue thread lives while the page is shown.
		assertEquals(before + 1, queues());
		menu(main, R.id.in_realtime);
		// Switching to the real-time page must end that thread, bringing the count back to its
		// earlier value.
		waitFor("the queue thread to end", () -> queues() == before);
	}

	/** Live threads that ask for the users of shared cameras. */
	private static long queues() {
		// Threads across the whole JVM are matched by class name, so the nested class is never
		// referred to directly.
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.isAlive() && t.getClass().getName().endsWith("FragmentMyShare$TaskQueue")).count();
	}

	private static ExpandableListView shares(MainActivity main) throws Exception {
		menu(main, R.id.in_my_share);
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.lv_my_share);
		waitFor("my shares", () -> list.getExpandableListAdapter() != null);
		return list;
	}

	/** Each camera with the users it is shared with, as the list draws them. */
	private static List<String> groups(ExpandableListView list) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		List<String> groups = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// A line is the camera name and a colon, then its users after a space and joined by ",
			// ", for example "Cam01: bob, cy", or just "Cam02:" when it has none.
			StringBuilder s = new StringBuilder(text(adapter.getGroupView(g, true, null, list), R.id.tv_share_device_name) + ":");
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				s.append(c == 0 ? " " : ", ").append(text(adapter.getChildView(g, c, false, null, list), R.id.tv_share_name));
			}
			groups.add(s.toString());
		}
		// Sorting makes the comparisons independent of the adapter's group order.
		Collections.sort(groups);
		return groups;
	}

	private static String text(android.view.View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
