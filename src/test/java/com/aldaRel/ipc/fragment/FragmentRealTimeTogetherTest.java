/*
 * Follows one user from an empty camera list, where the add button opens the add-device page, to a
 * list of own cameras followed by a camera shared by another owner. It then checks that a
 * pull-down picks up a status change made on the server.
 */
package com.aldaRel.ipc.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.aldaRel.ipc.CameraTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentRealTimeTogetherTest extends CameraTest {

	@Test
	public void listShowsMyCamerasThenSharedOnesAndRefreshes() throws Exception {
		registerAccount(ANN, PASS);
		MainActivity main = logIn(ANN, PASS);
		// With no cameras the add button is visible and leads to AddDeviceFragment, titled as the
		// add-only-device page.
		assertTrue(rows(main).isEmpty());
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_add_device).getVisibility());
		click(main, R.id.iv_add_device);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AddDeviceFragment);
		assertEquals(text(R.string.slide_add_only_device), main.ivTitleName.getText().toString());

		own(ANN, PASS, CAM1, CAM3);
		server.platform().setOnline(CAM3, false);
		ownerShares(ANN);
		// Logging in again loads the list with the new cameras and the offline Cam02.
		main = logIn(ANN, PASS);
		assertEquals(asList("Cam01", "Cam02 (offline)", "VK-CAM-0005 From owner@example.com"), describe(rows(main)));
		// Once the user has cameras the add button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.iv_add_device).getVisibility());

		server.platform().setOnline(CAM1, false);
		pullDown(main);
		// Only Cam01 changes, and the shared camera keeps its place at the end.
		assertEquals(asList("Cam01 (offline)", "Cam02 (offline)", "VK-CAM-0005 From owner@example.com"), describe(rows(main)));
	}
}
