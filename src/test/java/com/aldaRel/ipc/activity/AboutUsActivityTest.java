/*
 * Checks that both ways to the about-us content lead to a browser. The side-menu entry shows
 * FragmentAboutUs inside MainActivity. The settings entry opens AboutUsActivity, whose link click
 * must start a view intent and whose back button finishes it.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.fragment.FragmentAboutUs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest extends AppTest {

	@Test
	public void aboutUsFromTheMenuAndFromSettingsOpensTheSiteInABrowser() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_about_us);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAboutUs);
		click(main, R.id.chuango_net);
		// Here nextActivity() is the browser intent, not an app screen.
		assertBrowser(nextActivity());

		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_system_set);
		click(main, R.id.tv_about_us);
		AboutUsActivity about = open(AboutUsActivity.class);
		click(about, R.id.chuango_net);
		assertBrowser(nextActivity());
		click(about, R.id.btn_back_about_us);
		assertTrue(about.isFinishing());
	}

	private static void assertBrowser(Intent intent) {
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http", intent.getData().getScheme());
		assertTrue(intent.getData().getHost().startsWith("www."));
	}
}
