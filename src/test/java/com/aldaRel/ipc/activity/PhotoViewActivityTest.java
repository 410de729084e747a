/*
 * Opens a snapshot from the folder grid in the photo viewer, swipes to the next photo and deletes
 * it. It then checks that the file, the pager and finally the folder grid all lose that photo. The
 * touch helpers dispatch real MotionEvents, so the pager's own drag handling changes pages. The
 * whole class runs on a screen 1200 dp high.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.fragment.MyFolderTimeSplitFragmentTest;
import com.aldaRel.ipc.utils.Constant;
import com.aldaRel.ipc.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class PhotoViewActivityTest extends AppTest {

	/**
	 * Sends one event at x and at half the view's height, then recycles it, since obtain takes
	 * events from a shared pool.
	 */
	private static void touch(View v, int action, long down, long at, float x) {
		MotionEvent e = MotionEvent.obtain(down, at, action, x, v.getHeight() / 2f, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Drags from 80% to 20% of the width in ten steps of 6% each, 10 ms apart; step 5, for
	 * example, is at 50%. The finger lifts at 110 ms. The looper then advances 100 ms at a time
	 * while computeScroll moves the settling pager onto its page.
	 */
	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		touch(pager, MotionEvent.ACTION_DOWN, t, t, w * 0.8f);
		for (int i = 1; i <= 10; i++) {
			touch(pager, MotionEvent.ACTION_MOVE, t, t + i * 10, w * (0.8f - i * 0.06f));
		}
		touch(pager, MotionEvent.ACTION_UP, t, t + 110, w * 0.2f);
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			pager.computeScroll();
		}
	}

	/**
	 * Sends down and up at the centre 50 ms apart, then runs the looper so the tap's handlers take
	 * effect.
	 */
	private static void tap(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		touch(pager, MotionEvent.ACTION_DOWN, t, t, pager.getWidth() / 2f);
		touch(pager, MotionEvent.ACTION_UP, t, t + 50, pager.getWidth() / 2f);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void tappedPhotoOpensThenSwipeAndDeleteRemovesTheShownOne() throws Exception {
		// The names carry timestamps that order the photos newest, middle, oldest in the folder.
		// The viewer opened on the middle photo therefore starts at index 1.
		File newest = MyFolderTimeSplitFragmentTest.put(FileUtils.getSnapshotDir(), "CAM1(20261215_080000).jpg");
		File middle = MyFolderTimeSplitFragmentTest.put(FileUtils.getSnapshotDir(), "CAM1(20261214_080000).jpg");
		File oldest = MyFolderTimeSplitFragmentTest.put(FileUtils.getSnapshotDir(), "CAM1(20261213_080000).jpg");
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		click(main, R.id.in_myfolder);
		GridView grid = (GridView) main.findViewById(R.id.asset_grid);
		waitFor("the folder", () -> MyFolderTimeSplitFragmentTest.item(grid, oldest) != null);

		assertTrue(MyFolderTimeSplitFragmentTest.item(grid, middle).performClick());
		PhotoViewActivity photos = open(PhotoViewActivity.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.vp_file_pic_file_play);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());

		// Swiping left moves to index 2, the oldest photo, which is the one deleted below.
		swipeLeft(pager);
		assertEquals(2, pager.getCurrentItem());
		// A tap shows the viewer's controls, including the delete button.
		tap(pager);
		View delete = photos.findViewById(R.id.delete_text);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertTrue(delete.performClick());
		// Confirms the delete dialog. Running the looper afterwards lets the deletion finish
		// before the files are checked.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(oldest.exists());
		assertTrue(middle.exists() && newest.exists());
		assertEquals(2, pager.getAdapter().getCount());

		// Back is sent as a down and up pair, the way a real key press arrives.
		photos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		photos.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(photos.isFinishing());
		// The grid's current adapter is kept, so that a new adapter shows the folder was reloaded.
		Object before = grid.getAdapter();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
		// The screen is paused, LEAVE_TIME is set to 0, and the screen is resumed. The test relies
		// on this to make the resumed main screen reload its folder.
		Constant.LEAVE_TIME = 0;
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
		waitFor("the folder without it", () -> grid.getAdapter() != before
				&& MyFolderTimeSplitFragmentTest.item(grid, middle) != null
				&& MyFolderTimeSplitFragmentTest.item(grid, oldest) == null);
	}
}
