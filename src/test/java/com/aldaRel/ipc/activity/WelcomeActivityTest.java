package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.aldaRel.ipc.preference.GlobalPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void firstRunShowsIntroThenLaterRunsGoToLogin() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(IntroHelpActivity.class.getName(), nextActivity().getComponent().getClassName());

		GlobalPrefs.getPreferences(RuntimeEnvironment.getApplication()).putLoginShowIntro(true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
	}

	static Intent nextActivity() throws InterruptedException {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no activity started");
	}
}
