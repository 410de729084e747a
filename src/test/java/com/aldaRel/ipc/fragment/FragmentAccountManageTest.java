/*
 * Registers and logs in, then opens account management from the title bar's left button and sets a
 * new password with its confirmation. After waiting for the success toast, it logs in again with
 * the new password, which is what shows the change took hold.
 */
package com.aldaRel.ipc.fragment;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.aldaRel.ipc.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentAccountManageTest extends AppTest {

	@Test
	public void changeThePasswordFromAccountManagementThenLogInWithIt() throws Exception {
		registerAccount("ann@example.com", "secret123");
		MainActivity main = logIn("ann@example.com", "secret123");
		click(main, R.id.ivTitleBtnLeft);
		click(main, R.id.in_account_manage);
		type(main, R.id.et_modify_password, "fresh789");
		type(main, R.id.et_modify_confirm_password, "fresh789");
		click(main, R.id.regist_message_ok);
		waitFor("the change", () -> text(R.string.operate_success).equals(lastToast()));

		logIn("ann@example.com", "fresh789");
	}
}
