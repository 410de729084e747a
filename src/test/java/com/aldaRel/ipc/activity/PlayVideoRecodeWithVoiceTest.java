package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.Chuango;
import com.aldaRel.ipc.R;
import com.velravik.video.sdk.platform.entity.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoRecodeWithVoiceTest extends AppTest {

	private ActivityController<PlayVideoRecodeWithVoice> live;

	@After
	public void leave() {
		if (live != null && !live.get().isFinishing()) {
			live.pause();
		}
	}

	@Test
	public void liveVideoStartsAndHidesTheLoadingView() throws Exception {
		registerAccount("ann@example.com", "secret123");
		logIn("ann@example.com", "secret123");
		Device camera = new Device();
		camera.setDeviceId(PlayVideoPressTalkActivityTest.CAM);
		Chuango.getInstance().putCache("device_play", camera);
		live = Robolectric.buildActivity(PlayVideoRecodeWithVoice.class).setup();
		waitFor("the live picture", () -> live.get().videoState == PlayVideoRecodeWithVoice.STATE_STARTED);
		assertEquals(View.INVISIBLE, live.get().findViewById(R.id.ly_loading_view).getVisibility());
	}
}
