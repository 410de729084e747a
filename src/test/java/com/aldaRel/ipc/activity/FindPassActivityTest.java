/*
 * Drives the forgotten-password flow from start to finish. It goes from the login screen to the
 * reset screen, where a code read from the test server and a new password are entered. Back on the
 * login screen, the returned result must fill the form, the old password must be refused and the
 * new one accepted. The login screen's own started intent is reused to build the reset screen and
 * to deliver its result, so both ends of the exchange share one request.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindPassActivityTest extends AppTest {

	@Test
	public void resetAForgottenPasswordWithTheCodeThenLogIn() throws Exception {
		registerAccount("ann@example.com", "secret123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(login, R.id.btn_login_forget_pass);
		// The intent the login screen started is kept. The reset screen is built from it, and its
		// result is handed back against this same request.
		Intent request = nextActivity();
		FindPassActivity find = Robolectric.buildActivity(FindPassActivity.class, request).setup().get();
		type(find, R.id.et_find_email, "ann@example.com");
		click(find, R.id.btn_find_send_code);
		// The code only exists on the test server, so the test waits until the server holds one
		// for the account and the app has shown its success toast.
		waitFor("the code", () -> server.lastCode("ann@example.com") != null
				&& text(R.string.regist_vertifycode_send_send_success).equals(lastToast()));

		type(find, R.id.et_find_code_input, server.lastCode("ann@example.com"));
		type(find, R.id.et_find_reset_password, "renewed456");
		type(find, R.id.et_find_reset_confirm_password, "renewed456");
		click(find, R.id.btn_find_email_next);
		waitFor("the reset", find::isFinishing);
		assertEquals(text(R.string.operate_success), lastToast());
		// The reset screen finishes with result code 3. That code is fed back to the login screen
		// unchanged.
		assertEquals(3, shadowOf(find).getResultCode());

		shadowOf(login).receiveResult(request, 3, null);
		assertEquals("ann@example.com", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		// The returned result fills the username but leaves the password field empty.
		assertEquals("", ((TextView) login.findViewById(R.id.et_password)).getText().toString());
		type(login, R.id.et_password, "secret123");
		click(login, R.id.btn_login);
		// The old password must now be refused by the server before the new one is tried.
		waitFor("old password refused", () -> text(R.string.login_pass_error).equals(lastToast()));
		type(login, R.id.et_password, "renewed456");
		click(login, R.id.btn_login);
		// The camera list loads before the next test starts its own platform.
		waitForCameraList(open(MainActivity.class));
	}
}
