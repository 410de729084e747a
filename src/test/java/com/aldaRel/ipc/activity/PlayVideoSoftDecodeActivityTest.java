/*
 * Tests the soft-decode live view in two ways. One test waits for STATE_STARTED and checks the
 * loading view is hidden, and the other pauses the screen as the Home key would and checks that
 * the shutter sound player ends released. The @Before hooks run before each test, so the media
 * player the screen creates is captured in shutter, and leave() pauses any screen still open.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoSoftDecodeActivityTest extends AppTest {

	private ActivityController<PlayVideoSoftDecodeActivity> live;
	private ShadowMediaPlayer shutter;

	@Before
	public void shutterSound() {
		// Every media source is given a 300 ms duration and no preparation delay, so the shutter
		// player can be prepared without real audio.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// The shadow of the most recently created player is kept, so shutter is the last player
		// the screen made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shutter = shadow);
	}

	@After
	public void leave() {
		if (live != null && !live.get().isFinishing()) {
			live.pause();
		}
	}

	/** Logs in and opens the live view of the camera, as a tap on its picture does. */
	private PlayVideoSoftDecodeActivity watch() throws Exception {
		live = openLiveView(PlayVideoSoftDecodeActivity.class, PlayVideoPressTalkActivityTest.CAM);
		return live.get();
	}

	@Test
	public void liveVideoStartsAndHidesTheLoadingView() throws Exception {
		PlayVideoSoftDecodeActivity play = watch();
		waitFor("the live picture", () -> play.videoState == PlayVideoSoftDecodeActivity.STATE_STARTED);
		assertEquals(View.INVISIBLE, play.findViewById(R.id.ly_loading_view).getVisibility());
	}

	@Test
	public void leavingWithHomeReleasesTheShutterSound() throws Exception {
		PlayVideoSoftDecodeActivity play = watch();
		waitFor("the live picture", () -> play.videoState == PlayVideoSoftDecodeActivity.STATE_STARTED);
		// Pausing alone must make the screen finish itself; stop and destroy then complete the
		// lifecycle before the player is read, and its state must be END.
		live.pause();
		waitFor("the live view closed", () -> play.isFinishing());
		live.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shutter.getState());
	}
}
