/*
 * Opens the recording live view for the camera named by PlayVideoPressTalkActivityTest.CAM and
 * waits for the video state to reach STATE_STARTED. It then checks that the loading view is
 * hidden, while the teardown pauses any screen the test left open.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoRecodeWithVoiceTest extends AppTest {

	private ActivityController<PlayVideoRecodeWithVoice> live;

	@After
	public void leave() {
		// Only a screen that is still live is paused, so one that already finished is not driven
		// through pause again.
		if (live != null && !live.get().isFinishing()) {
			live.pause();
		}
	}

	@Test
	public void liveVideoStartsAndHidesTheLoadingView() throws Exception {
		live = openLiveView(PlayVideoRecodeWithVoice.class, PlayVideoPressTalkActivityTest.CAM);
		waitFor("the live picture", () -> live.get().videoState == PlayVideoRecodeWithVoice.STATE_STARTED);
		assertEquals(View.INVISIBLE, live.get().findViewById(R.id.ly_loading_view).getVisibility());
	}
}
