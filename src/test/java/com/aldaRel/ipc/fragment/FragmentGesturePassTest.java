/*
 * Hosts the gesture password page in the main screen and draws patterns on its lock view with
 * synthetic touches. A first pattern asks for confirmation, a different second one is painted with
 * red circles, and repeating the first saves it as the pass code. draw sends one down, then moves,
 * then an up for each stroke. touch maps a cell to the centre of its square, and circleColors
 * records the paint of every circle the view draws.
 */
package com.aldaRel.ipc.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.view.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Nothing in the app opens this page; it is hosted here as the main screen hosts its pages. */
@RunWith(RobolectricTestRunner.class)
public class FragmentGesturePassTest extends AppTest {

	/**
	 * Opaque red in ARGB; only circles painted with exactly this color are counted as wrong.
	 */
	private static final int RED = 0xFFE53935;

	@Test
	public void drawConfirmAndAMismatchShowsTheWrongState() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		main.switchContent(new FragmentGesturePass());
		// Running the queued main-thread work attaches and lays out the page, so its views can be
		// found and have a size.
		shadowOf(Looper.getMainLooper()).idle();
		LockPatternView lock = (LockPatternView) main.findViewById(R.id.lock_pattern);
		TextView prompt = (TextView) main.findViewById(R.id.tv_lock_confirm);
		// A view with no width would place every touch at the same point and no cell could be told
		// apart.
		assertTrue(lock.getWidth() > 0);

		draw(lock, 0, 1, 2, 4);
		assertEquals("Confirm", prompt.getText().toString());
		draw(lock, 0, 3, 6);
		// The second pattern, 0, 3, 6, differs from the first, so the prompt asks to confirm
		// again.
		assertEquals("Re--Confirm", prompt.getText().toString());
		int red = 0;
		for (int color : circleColors(lock)) {
			red += color == RED ? 1 : 0;
		}
		// The wrong three-cell pattern must leave exactly six circles drawn in RED.
		assertEquals(6, red);

		draw(lock, 0, 1, 2, 4);
		assertEquals("Set Success", prompt.getText().toString());
		// Cells 0, 1, 2, 4 are stored as "1235", each cell number plus one.
		assertEquals("1235", GlobalPrefs.getPreferences(app).getPassCode());
	}

	/** Touches the dots in order, cells numbered 0 to 8 row by row. */
	private static void draw(LockPatternView lock, int... cells) {
		// All events of one stroke share one down time, which makes them a single gesture.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			touch(lock, down, action, cells[i]);
		}
		// The up is sent at the last cell so the stroke ends where it was drawn.
		touch(lock, down, MotionEvent.ACTION_UP, cells[cells.length - 1]);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(LockPatternView lock, long down, int action, int cell) {
		// The grid is taken as a centred square as wide as the smaller side, split in three; on
		// 600 by 900, size is 200, so cell 4 lands at x = 0 + 200 + 100 = 300 and y = 150 + 200 +
		// 100 = 450.
		float size = Math.min(lock.getWidth(), lock.getHeight()) / 3f;
		float x = (lock.getWidth() - 3 * size) / 2 + size * (cell % 3) + size / 2;
		float y = (lock.getHeight() - 3 * size) / 2 + size * (cell / 3) + size / 2;
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		lock.dispatchTouchEvent(event);
		event.recycle();
	}

	private static List<Integer> circleColors(LockPatternView lock) {
		final List<Integer> colors = new ArrayList<Integer>();
		// Only drawCircle is overridden, so other drawing goes to Canvas itself and colors holds
		// circle paints in the order drawn.
		lock.draw(new Canvas() {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				colors.add(paint.getColor());
			}
		});
		return colors;
	}
}
