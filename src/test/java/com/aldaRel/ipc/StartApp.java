/*
 * Walks the app's start-up flow under Robolectric and records each screen. It sets up
 * WelcomeActivity, then repeatedly takes the next activity the current one started, builds it from
 * that intent and shows it. show() prints the visible texts and saves a PNG numbered in the order
 * of capture. A screen holding a ViewPager is paged to its end, each page is captured, and the
 * start button is clicked so the loop can find the next screen.
 */
package com.aldaRel.ipc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldaRel.ipc.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, the host it runs in here: the application named by the
 * manifest, then WelcomeActivity, then each activity the app starts in turn. For each screen it
 * prints the class and the visible text, and writes a picture to target/screens/.
 * Run: mvn test -Dtest=StartApp (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * The output folder, which the screens.dir system property can override.
	 */
	private final File dir = new File(System.getProperty("screens.dir", "target/screens"));
	/**
	 * Counter that orders the picture files: 01-WelcomeActivity.png, 02-… Each intro page gets its
	 * own number.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		dir.mkdirs();
		Activity activity = show(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
		// Stops after ten screens even if the flow keeps starting activities.
		for (int screens = 0; screens < 10; screens++) {
			Intent next = waitForNextActivity();
			if (next == null) {
				break;
			}
			activity = show(Robolectric.buildActivity(
					Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
			ViewPager pager = find(activity.getWindow().getDecorView(), ViewPager.class);
			if (pager != null) {
				// The intro: the user pages through it and taps the start button on the last page.
				for (int page = 1; page < pager.getAdapter().getCount(); page++) {
					pager.setCurrentItem(page, false);
					show(activity);
				}
				activity.findViewById(R.id.intro_start).performClick();
			}
		}
	}

	private Intent waitForNextActivity() throws InterruptedException {
		// Polls up to 40 times at 100 ms intervals, about four seconds in all, and idles the main
		// looper each time so posted starts run. An intent with no component is taken from the
		// queue and dropped, and polling goes on.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	private Activity show(Activity activity) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		collectText(root, text);
		System.out.println("== " + activity.getClass().getName() + ":" + text);
		// At least 1 by 1 pixel, because createBitmap rejects zero sizes and the decor view may
		// not have been laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// %02d pads the counter: shot 3 of MainActivity gives 03-MainActivity.png.
		File file = new File(dir, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   picture: " + file.getPath());
		return activity;
	}

	private static void collectText(View view, StringBuilder text) {
		// Skips hidden views and everything below them. Each non-empty text is appended as "
		// [text]" in tree order.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" [").append(((TextView) view).getText()).append(']');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	/**
	 * Depth-first search that returns the first view of the type, the root included, or null.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
