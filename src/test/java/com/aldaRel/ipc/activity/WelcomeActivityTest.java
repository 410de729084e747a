/*
 * Checks that starting the welcome screen on a first run launches the intro help screen next,
 * judged by the component class name of the next started activity.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;

import com.aldaRel.ipc.AppTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest extends AppTest {

	@Test
	public void firstRunShowsTheIntro() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(IntroHelpActivity.class.getName(), nextActivity().getComponent().getClassName());
	}
}
