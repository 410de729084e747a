/*
 * Robolectric tests of behaviour shared by every screen. An account is registered and logged in,
 * help is opened through the side menu, and the test then drives the HelpActivity lifecycle by
 * hand. One test rewinds Constant.LEAVE_TIME past LEAVE_DURATIME_TIME so that the next resume
 * counts as a long absence. The other checks that destroying a finished screen clears the
 * session's error listener.
 */
package com.aldaRel.ipc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.aldaRel.ipc.activity.HelpActivity;
import com.aldaRel.ipc.activity.LoginActivity;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.utils.Constant;
import com.velravik.video.sdk.Velravik;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest extends AppTest {

	@Test
	public void comingBackAfterTheIdleLimitLeadsBackToLogin() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		ActivityController<HelpActivity> help = openHelp(main);

		// A background-and-return cycle within the limit must start nothing and keep help open.
		// This is the control case for the rewind below.
		help.pause().stop().restart().resume();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(help.get().isFinishing());

		help.pause().stop();
		// Moves the recorded leave time back by the limit plus one second. On restart the elapsed
		// time then passes the limit by about 1000 ms, with no real waiting. It is applied after
		// stop() so the rewind acts on the value present at restart.
		Constant.LEAVE_TIME -= Constant.LEAVE_DURATIME_TIME + 1000;
		help.restart().resume();
		open(LoginActivity.class);
		assertTrue(help.get().isFinishing());
		assertTrue(main.isFinishing());
		boolean heartbeatStopped = false;
		Intent stopped;
		// Drains every service stop the shadow application recorded, because other services may be
		// stopped as well. The heartbeat only has to be among them.
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			heartbeatStopped |= "velravikService".equals(stopped.getAction());
		}
		assertTrue(heartbeatStopped);
	}

	@Test
	public void aClosedScreenLeavesTheSession() throws Exception {
		registerAccount("ann@example.com", "secret123");
		ActivityController<HelpActivity> help = openHelp(logIn("ann@example.com", "secret123"));
		// The listener is set while a screen is shown and must be gone once the finishing screen
		// is destroyed.
		assertNotNull(Velravik.getSession().getOnSessionErrorListener());
		// finish() comes first so that isFinishing() is already true when the screen is destroyed.
		help.get().finish();
		help.pause().stop().destroy();
		assertNull(Velravik.getSession().getOnSessionErrorListener());
	}

	/** Opens help from the settings page of the side menu. */
	private ActivityController<HelpActivity> openHelp(MainActivity main) throws Exception {
		// Side-menu button, then settings in the menu, then help in settings. The help intent is
		// the next started activity, and it is built with full setup so its lifecycle can be
		// driven.
		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_system_set);
		click(main, R.id.tv_help);
		return Robolectric.buildActivity(HelpActivity.class, nextActivity()).setup();
	}
}
