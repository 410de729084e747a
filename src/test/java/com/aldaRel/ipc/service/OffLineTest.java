/*
 * Checks the two ways a logged-in user is forced back to the login screen. In one, the same
 * account logs in elsewhere and the next heartbeat from the service reports it. In the other, the
 * platform drops the session key and the next camera-list request fails. Both end in
 * leaveThroughTheNotice, which waits for the alert, checks its message, confirms it and opens the
 * login screen, and then the main activity must be finishing.
 */
package com.aldaRel.ipc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.LoginActivity;
import com.aldaRel.ipc.activity.MainActivity;
import com.velravik.video.sdk.platform.constant.AppType;
import com.velravik.video.sdk.platform.request.UserAuthRequest;
import com.velravik.video.sdk.platform.request.UserLogoutRequest;
import com.velravik.video.sdk.service.VelravikService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OffLineTest extends AppTest {

	@Test
	public void aLoginElsewhereEndsThisOneAtItsNextHeartbeat() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		// A second login for the same account, sent straight to the platform, which replaces the
		// session the app holds; 0 is the platform's success code.
		assertEquals(0, post(new UserAuthRequest(1, "ann@example.com", "secret123", null, AppType.ANDROID, "en_US", null)));

		// The heartbeat goes out once the device has been up for one period.
		if (SystemClock.elapsedRealtime() < 30000) {
			// E.g. with 12000 ms elapsed the clock moves on 18000 ms to reach exactly 30000; if
			// the device has been up longer, the clock is left alone.
			ShadowSystemClock.advanceBy(Duration.ofMillis(30000 - SystemClock.elapsedRealtime()));
		}
		ServiceController<VelravikService> heartbeat = Robolectric.buildService(VelravikService.class, heartbeatIntent())
				.create().startCommand(0, 1);
		try {
			leaveThroughTheNotice(R.string.force_offline);
			assertTrue(main.isFinishing());
		} finally {
			// Destroyed in finally so the service does not outlive a failed assertion.
			heartbeat.destroy();
		}
	}

	@Test
	public void anExpiredSessionEndsAtTheNextCameraListWithItsOwnText() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		// The platform forgets the key, as it does when a session expires.
		assertEquals(0, post(new UserLogoutRequest(0, heartbeatIntent().getStringExtra("session_key"))));

		// The title's left button opens the side menu, and choosing the real-time item requests
		// the camera list with the key that has just been dropped.
		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_realtime);
		leaveThroughTheNotice(R.string.force_offline_expire);
		assertTrue(main.isFinishing());
	}

	/**
	 * Waits until an alert is both created and showing, then requires its message to equal the
	 * given string resource, so each test proves which reason was shown. It confirms with the
	 * positive button and then opens LoginActivity.
	 */
	private void leaveThroughTheNotice(int text) throws Exception {
		waitFor("the notice", () -> ShadowAlertDialog.getLatestDialog() != null
				&& ShadowAlertDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(text(text), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		open(LoginActivity.class);
	}
}
