/*
 * Tests that the divided real-time page loads its camera list again, both when pulled down and
 * when an update_get_list broadcast arrives. showMine puts the page in the main screen, loads the
 * user's own cameras, and then takes Cam01 offline on the server only. As a result, only a fresh
 * load can show "(offline)".
 */
package com.aldaRel.ipc.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.velravik.video.sdk.platform.constant.GetType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentRealTimeDivideTest extends CameraTest {

	/** The main screen showing the user's own cameras in this page; then Cam01 goes offline. */
	private MainActivity showMine() throws Exception {
		registerAccount(ANN, PASS);
		own(ANN, PASS, CAM1, CAM3);
		MainActivity main = logIn(ANN, PASS);
		rows(main);
		FragmentRealTimeDivide divide = new FragmentRealTimeDivide();
		main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, divide).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		// The page is asked directly for the user's own cameras, GetType.MINE.
		divide.getDeviceList(GetType.MINE);
		// The two owned cameras, CAM1 and CAM3, are shown as Cam01 and Cam02, both online.
		assertEquals(asList("Cam01", "Cam02"), describe(rows(main)));
		// The change is made only on the server, so the rows still show Cam01 online until the
		// list is loaded again.
		server.platform().setOnline(CAM1, false);
		return main;
	}

	@Test
	public void pullingTheListDownLoadsItAgain() throws Exception {
		MainActivity main = showMine();
		pullDown(main);
		assertEquals(asList("Cam01 (offline)", "Cam02"), describe(rows(main)));
	}

	@Test
	public void anUpdateBroadcastLoadsTheListAgain() throws Exception {
		MainActivity main = showMine();
		// The broadcast is sent through the main screen, and the page must react to the action
		// "update_get_list".
		main.sendBroadcast(new Intent("update_get_list"));
		assertEquals(asList("Cam01 (offline)", "Cam02"), describe(rows(main)));
	}
}
