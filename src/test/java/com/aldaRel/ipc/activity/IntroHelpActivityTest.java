/*
 * Walks the first-run intro pager. There are five pages; each page focuses its own dot, changes
 * the caption and shows the start button only on the last page. Pressing start leads to login. A
 * later launch through the welcome screen also goes to login.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroHelpActivityTest extends AppTest {

	/**
	 * Dot views in page order: DOTS[i] must be the focused dot when page i is current.
	 */
	private static final int[] DOTS = { R.id.iv_help_dot0, R.id.iv_help_dot1, R.id.iv_help_dot2,
			R.id.iv_help_dot3, R.id.iv_help_dot4 };
	/**
	 * First caption line for each page, indexed like DOTS.
	 */
	private static final int[] TEXTS = { R.string.intro_zero_one, R.string.intro_one_one,
			R.string.intro_two_one, R.string.intro_three_one, R.string.intro_four_one };

	@Test
	public void theIntroPagesEndWithStartWhichLeadsToLoginNowAndOnLaterRuns() throws Exception {
		IntroHelpActivity intro = Robolectric.buildActivity(IntroHelpActivity.class).setup().get();
		ViewPager pager = (ViewPager) intro.findViewById(R.id.vp_help);
		View start = intro.findViewById(R.id.intro_start);
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(View.INVISIBLE, start.getVisibility());

		// Page 0 is current at launch and was checked above, so the loop starts at 1.
		for (int page = 1; page < 5; page++) {
			pager.setCurrentItem(page, false);
			for (int dot = 0; dot < 5; dot++) {
				ImageView view = (ImageView) intro.findViewById(DOTS[dot]);
				// For page 2, dot 2 must come from the focused drawable and the other four from
				// the unfocused one.
				assertEquals(dot == page ? R.drawable.page_indicator_focused : R.drawable.page_indicator_unfocused,
						shadowOf(view.getDrawable()).getCreatedFromResId());
			}
			assertEquals(text(TEXTS[page]), ((TextView) intro.findViewById(R.id.tv_text_line_one)).getText().toString());
			// Only the last page, index 4, shows the start button.
			assertEquals(page == 4 ? View.VISIBLE : View.INVISIBLE, start.getVisibility());
		}

		click(intro, R.id.intro_start);
		open(LoginActivity.class);

		// A fresh launch through the welcome screen, after the intro has been finished once, must
		// also open login.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		open(LoginActivity.class);
	}
}
