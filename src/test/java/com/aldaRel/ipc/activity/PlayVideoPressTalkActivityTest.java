/*
 * Tests the live view of one camera. Logging in, adding the camera on the platform and tapping its
 * row open the live screen. Its frames are drawn on a SurfaceView whose shadow, Screen, records
 * how many pictures were posted and how the last one was drawn. The tests drive audio,
 * press-to-talk, quality, snapshot, recording, zoom and leaving. DanaDevSession's static controls
 * set the simulated camera online or offline and read back what it received. Before each test the
 * shutter player's shadow is captured; after each one the live view is paused if still open and
 * the camera is reset.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.utils.FileUtils;
import com.velravik.video.jni.DanaDevSession;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.result.PlatformResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { PlayVideoPressTalkActivityTest.Screen.class })
public class PlayVideoPressTalkActivityTest extends AppTest {

	// Device id used both for the camera added on the platform and for the simulated device
	// session.
	static final String CAM = "A1B2C3D4E5F60718293A4B5C6D7E8F01";

	/** The phone's screen behind a SurfaceView: counts the pictures posted and keeps the last one's centre. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		/**
		 * These are volatile so that values written while drawing are seen by the test thread
		 * polling them.
		 */
		volatile int posts;
		volatile int centre;
		volatile Rect source;
		volatile Rect target;
		/**
		 * Each lockCanvas returns a fresh 640x360 canvas. Its drawBitmap draws nothing: it records
		 * the bitmap's centre pixel, the source crop (a null crop stays null) and the destination
		 * rectangle. Only unlockCanvasAndPost counts a post.
		 */
		final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas() {
				return new Canvas(Bitmap.createBitmap(640, 360, Bitmap.Config.ARGB_8888)) {
					@Override
					public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
						centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
						// The rectangles are copied, so later changes to the caller's Rect objects
						// do not alter what was recorded.
						source = src == null ? null : new Rect(src);
						target = new Rect(dst);
					}
				};
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				posts++;
			}
		};

		/**
		 * Every SurfaceView returns this recording holder, so the activity's drawing goes through
		 * it.
		 */
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}
	}

	private MainActivity main;
	private ActivityController<PlayVideoPressTalkActivity> live;
	private PlayVideoPressTalkActivity play;
	// Shadow of the last MediaPlayer created, which the tests treat as the shutter sound.
	private ShadowMediaPlayer shutter;

	@Before
	public void shutterSound() {
		// Every media source lasts 300 ms and prepares with no delay, so the shutter can start and
		// complete.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shutter = shadow);
	}

	@After
	public void leave() {
		// Pausing is what closes the live view. It is skipped when no live view was opened or the
		// view has already finished.
		if (live != null && !play.isFinishing()) {
			live.pause();
		}
		// Puts the camera back online with quality 30 and destroys its session, so the next test
		// starts from the same simulated state.
		DanaDevSession.setOnline(CAM, true);
		DanaDevSession camera = new DanaDevSession(CAM);
		camera.setVideoQuality(1, 30);
		camera.destroySessionNow();
	}

	/** Logs in, adds the camera and refreshes the list; returns the camera list. */
	private ListView cameraList() throws Exception {
		registerAccount("ann@example.com", "secret123");
		main = logIn("ann@example.com", "secret123");
		// A value of -1 means no answer yet, 0 means success, -2 means a transport failure, and
		// any other value is the platform's failure code.
		final int[] done = { -1 };
		Velravik.getSession().deviceAdd(0, CAM, "Porch", new platformResultHandler() {
			public void onSuccess(PlatformResult result) { done[0] = 0; }
			public void onCommandExecFailure(PlatformResult result, int code) { done[0] = code; }
			public void onOtherFailure(PlatformResult result, HttpException e) { done[0] = -2; }
		});
		waitFor("the camera added", () -> done[0] != -1);
		assertEquals(0, done[0]);
		return refresh();
	}

	// Selects the real-time entry, which reloads the camera list, then waits until a row past the
	// header views exists.
	private ListView refresh() throws Exception {
		click(main, R.id.in_realtime);
		ListView list = (ListView) main.findViewById(R.id.lv_device_list);
		waitFor("the camera row", () -> list.getChildCount() > list.getHeaderViewsCount());
		return list;
	}

	// The first camera row, which comes after any header views.
	private static View row(ListView list) {
		return list.getChildAt(list.getHeaderViewsCount());
	}

	/** Taps the camera's picture and opens the live view it starts. */
	private PlayVideoPressTalkActivity tapPicture(ListView list) throws Exception {
		assertTrue(row(list).findViewById(R.id.frame_list_pic).performClick());
		Intent intent = nextActivity();
		assertEquals(PlayVideoPressTalkActivity.class.getName(), intent.getComponent().getClassName());
		// The controller is kept so that tests and leave() can pause, stop or destroy the
		// activity.
		live = Robolectric.buildActivity(PlayVideoPressTalkActivity.class, intent).setup();
		play = live.get();
		// Reports a 640x360 surface, so the activity has a size to draw into.
		screen().holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 640, 360);
		return play;
	}

	private Screen screen() {
		return Shadow.extract(play.findViewById(R.id.surface));
	}

	private View view(int id) {
		return play.findViewById(id);
	}

	// Playing means the loading view is hidden and more than two pictures have been posted.
	private void playing() throws Exception {
		waitFor("the live picture", () -> view(R.id.ly_loading_view).getVisibility() != View.VISIBLE
				&& screen().posts > 2);
	}

	private PlayVideoPressTalkActivity watch() throws Exception {
		tapPicture(cameraList());
		playing();
		return play;
	}

	// Resource id the view's background drawable was created from.
	private static int background(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	// True when the view's background is the colour used for the selected quality.
	private boolean highlighted(int id) {
		return ((ColorDrawable) view(id).getBackground()).getColor() == app.getColor(R.color.video_quality_click);
	}

	// Lets real time pass for the camera threads, then runs whatever they posted to the main
	// looper.
	private static void pause(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void onlineCameraShowsLiveFramesOnTheSurface() throws Exception {
		watch();
		assertEquals(View.VISIBLE, view(R.id.smanos_logo).getVisibility());
		int shown = screen().posts;
		int colour = screen().centre;
		// The centre pixel must be opaque and not black, showing that a decoded frame reached the
		// surface.
		assertEquals(0xff, Color.alpha(colour));
		assertNotEquals(Color.BLACK, colour);
		waitFor("more frames", () -> screen().posts > shown + 2);
	}

	@Test
	public void offlineCameraRowGivesItsToast() throws Exception {
		cameraList();
		// Only the platform reports the camera offline here, so the row itself refuses to open the
		// live view.
		server.platform().setOnline(CAM, false);
		ListView list = refresh();
		assertTrue(row(list).findViewById(R.id.frame_list_pic).performClick());
		assertEquals(text(R.string.main_video_device_offline), lastToast());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void failedStartShowsRestartWhichTriesAgain() throws Exception {
		ListView list = cameraList();
		// The platform still lists the camera online, but its device session is offline, so
		// starting fails inside the live view.
		DanaDevSession.setOnline(CAM, false);
		tapPicture(list);
		waitFor("the restart icon", () -> view(R.id.restart_view).getVisibility() == View.VISIBLE);
		assertEquals(text(R.string.main_video_device_offline), lastToast());
		assertEquals(0, screen().posts);
		DanaDevSession.setOnline(CAM, true);
		click(play, R.id.restart_view);
		assertEquals(View.INVISIBLE, view(R.id.restart_view).getVisibility());
		playing();
	}

	@Test
	public void noFramesForTheTimeoutReconnects() throws Exception {
		watch();
		// Toggling the session cuts the stream. After 300 ms to settle, 19 s must pass with no new
		// post, and then the picture must come back through a reconnect.
		DanaDevSession.setOnline(CAM, false);
		DanaDevSession.setOnline(CAM, true);
		pause(300);
		final int before = screen().posts;
		pause(19000);
		assertEquals(before, screen().posts);
		waitFor("the picture back", () -> view(R.id.ly_loading_view).getVisibility() != View.VISIBLE
				&& screen().posts > before + 2);
	}

	@Test
	public void audioButtonPlaysLiveSoundAndTurnsItOff() throws Exception {
		List<byte[]> heard = Collections.synchronizedList(new ArrayList<byte[]>());
		// Collects every block written to any AudioTrack.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.add(data));
		watch();
		View audio = view(R.id.btn_audio);
		assertTrue(audio.performClick());
		// audio_process shows while switching, and audio_on once sound is playing.
		assertEquals(R.drawable.audio_process, background(audio));
		waitFor("sound", () -> background(audio) == R.drawable.audio_on && heard.size() > 3);
		byte[] block = heard.get(0);
		// Blocks are 640 bytes long. Bytes 2 and 3 are not both zero, so real sound was played.
		assertEquals(640, block.length);
		assertNotEquals(0, block[2] | block[3]);
		assertTrue(audio.performClick());
		assertEquals(R.drawable.audio_process, background(audio));
		waitFor("silence", () -> background(audio) == R.drawable.audio_off);
		int count = heard.size();
		// Once audio_off shows, 300 ms must pass with no further blocks.
		pause(300);
		assertEquals(count, heard.size());
	}

	@Test
	public void holdingTalkSendsMicrophoneBlocksUntilReleased() throws Exception {
		List<Integer> reads = Collections.synchronizedList(new ArrayList<Integer>());
		// A fake microphone that records each requested size, takes 40 ms per read and fills the
		// buffer with the bytes 0, 1, 2 and so on.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				reads.add(size);
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return 0;
				}
				for (int i = 0; i < size; i++) {
					data[offset + i] = (byte) i;
				}
				return size;
			}
		});
		watch();
		long before = DanaDevSession.talkBackReceived(CAM);
		View talk = view(R.id.btn_talk);
		// Pressing talk must show the animation and deliver at least three 640-byte blocks to the
		// camera.
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		waitFor("talking", () -> view(R.id.talk_animation).getVisibility() == View.VISIBLE
				&& DanaDevSession.talkBackReceived(CAM) >= before + 3 * 640);
		assertEquals(640, (int) reads.get(0));
		talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, view(R.id.talk_animation).getVisibility());
		long sent = DanaDevSession.talkBackReceived(CAM);
		// Only whole blocks are sent. For example, 3200 bytes is five blocks with remainder 0.
		assertEquals(0, (sent - before) % 640);
		pause(300);
		assertEquals(sent, DanaDevSession.talkBackReceived(CAM));
	}

	/** A microphone giving a block every 40 ms; returns the count of blocks read from it. */
	private static AtomicInteger microphone() {
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				reads.incrementAndGet();
				try {
					Thread.sleep(40);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		return reads;
	}

	private static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void releasingTalkBeforeTheCameraAnswersReadsNoMicrophone() throws Exception {
		AtomicInteger reads = microphone();
		watch();
		View talk = view(R.id.btn_talk);
		touch(talk, MotionEvent.ACTION_DOWN);
		// Waits up to 100 × 20 ms for STATE_STARTING, so the release falls between asking for the
		// talk session and getting it.
		for (int i = 0; i < 100 && play.talkState != PlayVideoPressTalkActivity.STATE_STARTING; i++) {
			Thread.sleep(20);
		}
		touch(talk, MotionEvent.ACTION_UP);
		waitFor("the talk session", () -> play.talkState == PlayVideoPressTalkActivity.STATE_STARTED);
		pause(300);
		// Even though the session still starts after the early release, the microphone is never
		// read and no animation shows.
		assertEquals(0, reads.get());
		assertEquals(View.INVISIBLE, view(R.id.talk_animation).getVisibility());
	}

	@Test
	public void leavingWhileTalkingStopsReadingTheMicrophone() throws Exception {
		AtomicInteger reads = microphone();
		watch();
		touch(view(R.id.btn_talk), MotionEvent.ACTION_DOWN);
		waitFor("talking", () -> reads.get() > 2);
		// Pausing the activity is how leaving by home reaches the live view while it is talking.
		live.pause();
		waitFor("the live view closed", () -> play.isFinishing());
		pause(300);
		// The read count 300 ms after closing is the baseline, and a further 300 ms must add no
		// reads.
		int count = reads.get();
		pause(300);
		assertEquals(count, reads.get());
	}

	@Test
	public void leavingWithHomeReleasesTheShutterSound() throws Exception {
		watch();
		live.pause();
		waitFor("the live view closed", () -> play.isFinishing());
		// Stopping and destroying the activity must leave the shutter player in END.
		live.stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shutter.getState());
	}

	@Test
	public void qualityPanelSetsTheCameraAndAFailureKeepsTheOldChoice() throws Exception {
		watch();
		TextView label = (TextView) view(R.id.btn_control_quality);
		// The whole label fits on one line of a 320 dp wide screen.
		assertEquals(label.getText().length(), label.getLayout().getLineEnd(0));
		// The choice shows by the rows' backgrounds alone: no mark beside any of them.
		for (int mark : new int[] { R.id.iv_fluent, R.id.iv_sd, R.id.iv_hd }) {
			assertNotEquals(View.VISIBLE, view(mark).getVisibility());
		}
		// Each row holds the choice's view id and the quality value the camera must receive.
		int[][] choices = { { R.id.fluent, 9 }, { R.id.hd, 52 }, { R.id.sd, 30 } };
		for (int[] choice : choices) {
			click(play, R.id.btn_control_quality);
			assertEquals(View.VISIBLE, view(R.id.ly_video_quality).getVisibility());
			click(play, choice[0]);
			waitFor("quality " + choice[1], () -> DanaDevSession.videoQuality(CAM) == choice[1]);
			assertTrue(highlighted(choice[0]));
			assertEquals(View.GONE, view(R.id.ly_video_quality).getVisibility());
		}
		// With the camera offline, choosing hd fails. The highlight returns to sd, and the camera
		// keeps 30.
		DanaDevSession.setOnline(CAM, false);
		click(play, R.id.btn_control_quality);
		click(play, R.id.hd);
		waitFor("the old choice back", () -> highlighted(R.id.sd) && !highlighted(R.id.hd));
		assertEquals(30, DanaDevSession.videoQuality(CAM));
	}

	@Test
	public void snapshotSavesADatedJpgWithShutterAndFlash() throws Exception {
		watch();
		// Hidden but not gone: only the end of the flash makes it gone.
		view(R.id.pure_white).setVisibility(View.INVISIBLE);
		// The snapshot must write exactly one non-empty file, play the shutter and end its flash
		// by making the white view gone.
		click(play, R.id.btn_snap);
		File dir = FileUtils.getSnapshotDir();
		waitFor("the snapshot", () -> dir.list().length == 1 && dir.listFiles()[0].length() > 0);
		String name = dir.list()[0];
		// The name is the camera id followed by an 8-digit and a 6-digit stamp in brackets.
		assertTrue(name, name.matches(CAM + "\\(\\d{8}_\\d{6}\\)\\.jpg"));
		assertTrue(shutter.getState().toString(), shutter.getState() == ShadowMediaPlayer.State.STARTED
				|| shutter.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		waitFor("the flash to go", () -> view(R.id.pure_white).getVisibility() == View.GONE);
	}

	@Test
	public void recordingWritesAnMp4WithItsThumbnailWhileTheDotBlinks() throws Exception {
		watch();
		click(play, R.id.btn_recode);
		// Blinking is shown by the dot becoming visible and then invisible while recording.
		waitFor("recording", () -> view(R.id.record_show_layout).getVisibility() == View.VISIBLE);
		waitFor("the dot on", () -> view(R.id.iv_video_dot).getVisibility() == View.VISIBLE);
		waitFor("the dot off", () -> view(R.id.iv_video_dot).getVisibility() == View.INVISIBLE);
		click(play, R.id.btn_recode);
		waitFor("stopped", () -> view(R.id.record_show_layout).getVisibility() == View.INVISIBLE);
		File dir = FileUtils.getRecodeDir();
		String[] names = dir.list((d, n) -> n.endsWith(".mp4"));
		assertEquals(1, names.length);
		assertTrue(names[0], names[0].matches(CAM + "\\(\\d{8}_\\d{6}\\)\\.mp4"));
		File mp4 = new File(dir, names[0]);
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(mp4)) {
			assertEquals(4, in.read(head));
		}
		// The recording starts with the four ASCII bytes VKR1 and must be longer than 4 + 3 × (14
		// + 11) = 79 bytes.
		assertEquals("VKR1", new String(head, "US-ASCII"));
		assertTrue(mp4.length() > 4 + 3 * (14 + 11));
		// A jpg thumbnail with the same base name sits beside the recording.
		assertTrue(new File(dir, names[0].replace(".mp4", ".jpg")).isFile());
	}

	@Test
	public void backStopsTheStreamsAndTheListShowsTheLastPicture() throws Exception {
		watch();
		// Back must be consumed and close the live view, leaving no session for the camera and
		// posting no further pictures.
		assertTrue(play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		waitFor("the live view closed", () -> play.isFinishing());
		assertEquals(0, DanaDevSession.sessionCount(CAM));
		int shown = screen().posts;
		pause(300);
		assertEquals(shown, screen().posts);
		Device camera = new Device();
		camera.setDeviceId(CAM);
		// The last picture is saved as this account's thumbnail for the camera, and the refreshed
		// row shows it as a bitmap.
		assertTrue(FileUtils.getDeviceThumbPath("ann@example.com", camera).isFile());
		ImageView picture = (ImageView) row(refresh()).findViewById(R.id.tv_list_item_device_pic);
		assertTrue(picture.getDrawable() instanceof BitmapDrawable);
	}

	// Two taps at the centre of the 640x360 surface, with all events stamped at time zero.
	private void doubleTap(View v) {
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN,
				MotionEvent.ACTION_UP }) {
			v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 320, 180, 0));
		}
	}

	// Waits until the last picture was drawn from exactly the given source crop.
	private void drawn(Rect crop) throws Exception {
		waitFor("the picture cut to " + crop, () -> crop.equals(screen().source));
	}

	@Test
	public void aPictureNarrowerThanAWiderSurfaceFillsItsHeightAndKeepsItsShape() throws Exception {
		tapPicture(cameraList());
		// A 1280x360 surface is wider than the picture's shape. The 640x320 picture, scaled to 360
		// high, becomes 720 wide and is drawn from the left edge.
		screen().holder.emitSurfaceChanged(PixelFormat.RGBX_8888, 1280, 360);
		playing();
		waitFor("the 640x320 picture at 720x360", () -> new Rect(0, 0, 720, 360).equals(screen().target));
	}

	@Test
	public void doubleTapsZoomInTwoStepsAndBack() throws Exception {
		watch();
		// Unzoomed, the source is the whole 640x320 picture.
		drawn(new Rect(0, 0, 640, 320));
		pause(1200);
		View surface = view(R.id.surface);
		doubleTap(surface);
		// Each double-tap crops around the centre (320, 160). The crop width goes 640 → 384 → 224
		// and then back to 640; for example, 128 + 384 / 2 = 320.
		drawn(new Rect(128, 64, 512, 256));
		doubleTap(surface);
		drawn(new Rect(208, 104, 432, 216));
		doubleTap(surface);
		drawn(new Rect(0, 0, 640, 320));
	}
}
