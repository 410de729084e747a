/*
 * Checks both routes to the help pages. The menu entry shows them as a fragment inside the main
 * screen, and its start button replaces that fragment with the real-time view and retitles the
 * screen. The settings item opens a separate help activity, which finishes when start is pressed.
 * Both routes share toLastPage, which also asserts that the start button appears only on the last
 * page.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.fragment.FragmentHelp;
import com.aldaRel.ipc.fragment.FragmentRealTimeTogether;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest extends AppTest {

	@Test
	public void helpFromTheMenuAndFromSettingsEndsWithItsStartButton() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_help);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentHelp);
		toLastPage(main);
		click(main, R.id.intro_start);
		// In the fragment form, start does not close anything: it swaps the content frame to the
		// real-time fragment and sets its title.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentRealTimeTogether);
		assertEquals(text(R.string.slide_realtime_title), main.ivTitleName.getText().toString());

		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_system_set);
		click(main, R.id.tv_help);
		HelpActivity help = open(HelpActivity.class);
		toLastPage(help);
		click(help, R.id.intro_start);
		assertTrue(help.isFinishing());
	}

	/**
	 * Jumps straight to the last page and checks that the start button turns from invisible to
	 * visible. Calling it when the pager is already on the last page fails the first assertion.
	 */
	private static void toLastPage(Activity activity) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_help);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.intro_start).getVisibility());
		// Passing false for smoothScroll moves the pager without animation, so the page change and
		// the button's visibility update happen before the next line.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.intro_start).getVisibility());
	}
}
