/*
 * Exercises the main screen's sliding menu. Each entry must close the menu, put its fragment in
 * the content frame, set the title and mark itself selected. Back while the menu shows leaves
 * everything in place. Logout needs the dialog's confirmation. Back must be pressed twice within
 * two seconds to return to login.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.fragment.AddDeviceFragment;
import com.aldaRel.ipc.fragment.FragmentAboutUs;
import com.aldaRel.ipc.fragment.FragmentAccountManage;
import com.aldaRel.ipc.fragment.FragmentHelp;
import com.aldaRel.ipc.fragment.FragmentMyShare;
import com.aldaRel.ipc.fragment.FragmentRealTimeTogether;
import com.aldaRel.ipc.fragment.FragmentSystemSet;
import com.aldaRel.ipc.fragment.MyFolderTimeSplitFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void theTitleButtonOpensTheMenuAndEachEntryItsContent() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		// Each row holds the menu entry's view id, the fragment class it must show and the title
		// string resource.
		Object[][] entries = { { R.id.in_add_device, AddDeviceFragment.class, R.string.slide_add_only_device },
				{ R.id.in_account_manage, FragmentAccountManage.class, R.string.slide_account_manage },
				{ R.id.in_my_share, FragmentMyShare.class, R.string.slide_my_share },
				{ R.id.in_myfolder, MyFolderTimeSplitFragment.class, R.string.slide_my_folder },
				{ R.id.in_system_set, FragmentSystemSet.class, R.string.system_set },
				{ R.id.in_help, FragmentHelp.class, R.string.slide_help },
				{ R.id.in_about_us, FragmentAboutUs.class, R.string.slide_about_us },
				{ R.id.in_realtime, FragmentRealTimeTogether.class, R.string.slide_realtime_title } };
		for (Object[] entry : entries) {
			click(main, R.id.ivTitleBtnLeft);
			assertTrue(main.getSlidingMenu().isMenuShowing());
			// The ids sit in an Object array as Integer objects, so they are cast back before use
			// as view ids.
			click(main, (Integer) entry[0]);
			assertFalse(main.getSlidingMenu().isMenuShowing());
			assertEquals(entry[1], main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
			assertEquals(text((Integer) entry[2]), main.ivTitleName.getText().toString());
			assertTrue(main.findViewById((Integer) entry[0]).isSelected());
		}

		// Reopens the menu so that back is pressed while it is showing.
		click(main, R.id.ivTitleBtnLeft);
		ShadowToast.reset();
		// Back with the menu open is consumed. It shows no toast, does not finish the screen and
		// starts nothing, and the menu stays open.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(main.getSlidingMenu().isMenuShowing());
		assertFalse(main.isFinishing());
		assertEquals(0, ShadowToast.shownToastCount());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logOutFromTheMenuAfterConfirming() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_logout);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(text(R.string.confirm_logout), shadowOf(dialog).getMessage().toString());
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		// Runs the main-looper work queued by the confirm click, so the logout completes before
		// login is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		open(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void backTwiceWithinTwoSecondsGoesToLogin() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		back(main);
		assertEquals(text(R.string.click_back_again), lastToast());
		// Waiting 2.1 s lets the first press expire. The next press therefore counts as a new
		// first press and only toasts again.
		Thread.sleep(2100);
		ShadowToast.reset();
		back(main);
		assertEquals(text(R.string.click_back_again), lastToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(main.isFinishing());
		// This press comes within two seconds of the previous one, so login opens and the main
		// screen finishes.
		back(main);
		open(LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	/**
	 * Sends only the key-down event and ignores whether it was handled.
	 */
	private static void back(MainActivity main) {
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
