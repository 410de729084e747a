package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.preference.GlobalPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

	@Test
	public void firstRunShowsIntroThenLaterRunsGoToLogin() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(IntroHelpActivity.class.getName(), nextActivity().getComponent().getClassName());

		GlobalPrefs.getPreferences(RuntimeEnvironment.getApplication()).putLoginShowIntro(true);
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
