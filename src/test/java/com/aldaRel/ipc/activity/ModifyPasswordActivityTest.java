/*
 * Changes the password from settings. A wrong old password gives its toast and the screen stays
 * open. The right one succeeds, finishes both this screen and the main screen, and opens login,
 * where the new password must log in.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModifyPasswordActivityTest extends AppTest {

	@Test
	public void changeThePasswordFromSettingsLeadsToLoginWithTheNewOne() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_system_set);
		click(main, R.id.ly_modify_pass);
		ModifyPasswordActivity modify = open(ModifyPasswordActivity.class);
		type(modify, R.id.et_old_password, "secret124");
		type(modify, R.id.et_modify_password, "fresh789");
		type(modify, R.id.et_modify_confirm_password, "fresh789");
		click(modify, R.id.regist_message_ok);
		// The rejected attempt changes no screen. The new-password fields stay filled, so only the
		// old password is retyped.
		assertEquals(text(R.string.modify_old_password_error), lastToast());

		type(modify, R.id.et_old_password, "secret123");
		click(modify, R.id.regist_message_ok);
		// Success leads to login, with both the modify screen and the main screen finishing.
		LoginActivity login = open(LoginActivity.class);
		assertEquals(text(R.string.operate_success), lastToast());
		assertTrue(modify.isFinishing());
		assertTrue(main.isFinishing());

		type(login, R.id.et_username, "ann@example.com");
		type(login, R.id.et_password, "fresh789");
		click(login, R.id.btn_login);
		// The camera list loads before the next test starts its own platform.
		waitForCameraList(open(MainActivity.class));
	}
}
