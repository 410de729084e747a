/*
 * Drives the registration screen against the test server. The first test goes from the login
 * screen through sending a mailed code, typing a wrong code, then the right one, and back to a
 * filled-in login. The second checks each form error that the send button reports, and that
 * confirming without a code mails nothing. fill() types the user, password and confirmation in
 * that order for both tests.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest extends AppTest {

	@Test
	public void registerWithTheMailedCodeThenLogIn() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_regist);
		RegistActivity regist = open(RegistActivity.class);
		fill(regist, "cat@example.com", "kitten77", "kitten77");
		click(regist, R.id.ib_send_code);
		// Both the mailed code on the server and the success toast are awaited, so the send has
		// fully returned before a code is typed.
		waitFor("the code", () -> server.lastCode("cat@example.com") != null
				&& text(R.string.regist_vertifycode_send_send_success).equals(lastToast()));

		// Appending "9" makes a code that cannot match, for example "1234" becomes "12349"; the
		// screen must toast the error and start no activity.
		type(regist, R.id.et_regist_code_input, server.lastCode("cat@example.com") + "9");
		click(regist, R.id.regist_message_ok);
		waitFor("wrong code", () -> text(R.string.regist_vertifycode_error).equals(lastToast()));
		assertNull(shadowOf(app).getNextStartedActivity());

		type(regist, R.id.et_regist_code_input, server.lastCode("cat@example.com"));
		click(regist, R.id.regist_message_ok);
		// A correct code registers the account and opens the login screen with the new user and
		// password already filled in.
		login = open(LoginActivity.class);
		assertEquals(text(R.string.regist_success), lastToast());
		assertEquals("cat@example.com", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		assertEquals("kitten77", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		click(login, R.id.btn_login);
		// The camera list loads before the next test starts its own platform.
		waitForCameraList(open(MainActivity.class));
	}

	@Test
	public void sendingTheCodeChecksTheForm() throws Exception {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Each row is username, password, confirmation and the expected toast, covering an empty
		// user, an address with no dot after the domain, an empty password, a password equal to
		// the user, a five-character and an all-letter password, an empty confirmation and a
		// mismatch.
		Object[][] cases = { { "", "kitten77", "kitten77", R.string.regist_username },
				{ "cat@example", "kitten77", "kitten77", R.string.regist_name_unpattern },
				{ "cat@example.com", "", "", R.string.login_password },
				{ "cat@example.com", "cat@example.com", "cat@example.com", R.string.regist_name_equal_pass },
				{ "cat@example.com", "kit77", "kit77", R.string.regist_pass_both },
				{ "cat@example.com", "kittenkitten", "kittenkitten", R.string.regist_pass_both },
				{ "cat@example.com", "kitten77", "", R.string.regist_confirm_password },
				{ "cat@example.com", "kitten77", "kitten78", R.string.regist_password_not_equal } };
		for (Object[] c : cases) {
			// Toasts are cleared per row so lastToast shows this row's message and never one left
			// from the row before.
			ShadowToast.reset();
			fill(regist, (String) c[0], (String) c[1], (String) c[2]);
			click(regist, R.id.ib_send_code);
			// The row's inputs form the failure message, so a failing case names itself, as in
			// "cat@example/kitten77/kitten77".
			assertEquals(c[0] + "/" + c[1] + "/" + c[2], text((Integer) c[3]), lastToast());
		}
		fill(regist, "cat@example.com", "kitten77", "kitten77");
		// A valid form with no code typed must stop at the enter-code alert rather than register.
		click(regist, R.id.regist_message_ok);
		assertEquals(text(R.string.regist_enter_code_alert), lastToast());
		// A short wait gives any stray request time to reach the server before checking that no
		// code was mailed to the address.
		Thread.sleep(300);
		assertNull(server.lastCode("cat@example.com"));
	}

	private static void fill(RegistActivity regist, String user, String password, String confirm) {
		type(regist, R.id.et_regist_username, user);
		type(regist, R.id.et_regist_password, password);
		type(regist, R.id.et_regist_confirm_password, confirm);
	}
}
