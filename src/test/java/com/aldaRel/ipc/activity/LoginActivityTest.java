/*
 * Covers the login screen. It checks a plain login to the main screen and the remembered-password
 * and account-history form on a later launch. It checks the toast for each failure, including how
 * platform failure codes map to messages. It also checks the back key, which must end the session
 * on the platform and stop the heartbeat service. Tests that reach the server register their
 * accounts on it first.
 */
package com.aldaRel.ipc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.aldaRel.ipc.AppTest;
import com.aldaRel.ipc.R;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.platform.request.UserHbRequest;
import com.velravik.video.sdk.platform.result.UserLoginResult;
import com.velravik.video.sdk.service.VelravikService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	@Test
	public void logInOpensTheMainScreen() throws Exception {
		registerAccount("ann@example.com", "secret123");
		logIn("ann@example.com", "secret123");
	}

	@Test
	public void rememberedPasswordAndAccountHistoryFillTheFormNextTime() throws Exception {
		registerAccount("ann@example.com", "secret123");
		registerAccount("bob@example.com", "secret456");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "ann@example.com");
		type(login, R.id.et_password, "secret123");
		// Remember-password is ticked for the first account only. The second account later logs in
		// through logIn without it.
		click(login, R.id.ly_remeber_pass);
		click(login, R.id.btn_login);
		open(MainActivity.class);
		logIn("bob@example.com", "secret456");

		// A fresh login screen shows the last account used. Its password is empty because that
		// account was not remembered.
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		AutoCompleteTextView name = (AutoCompleteTextView) login.findViewById(R.id.et_username);
		assertEquals("bob@example.com", name.getText().toString());
		assertEquals("", field(login, R.id.et_password));
		ListAdapter history = name.getAdapter();
		// History holds every account that logged in, most recent first.
		assertEquals(2, history.getCount());
		assertEquals("bob@example.com", history.getItem(0));
		assertEquals("ann@example.com", history.getItem(1));

		// Picking the remembered account fills its password and ticks the remember box.
		name.setText("ann@example.com");
		assertEquals("secret123", field(login, R.id.et_password));
		assertTrue(((CheckBox) login.findViewById(R.id.cb_login_remember)).isChecked());
		click(login, R.id.btn_login);
		// The camera list loads before the next test starts its own platform.
		waitForCameraList(open(MainActivity.class));
	}

	@Test
	public void emptyFieldsUnknownUserWrongPasswordAndPlatformDownGiveTheirToasts() throws Exception {
		registerAccount("ann@example.com", "secret123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Empty fields are caught before any request: the username is checked first, then the
		// password.
		click(login, R.id.btn_login);
		assertEquals(text(R.string.login_username_null), lastToast());
		type(login, R.id.et_username, "ann@example.com");
		click(login, R.id.btn_login);
		assertEquals(text(R.string.login_password_null), lastToast());

		type(login, R.id.et_username, "nobody@example.com");
		type(login, R.id.et_password, "secret123");
		click(login, R.id.btn_login);
		waitFor("unknown user", () -> text(R.string.user_not_exist).equals(lastToast()));
		type(login, R.id.et_username, "ann@example.com");
		type(login, R.id.et_password, "secret124");
		click(login, R.id.btn_login);
		waitFor("wrong password", () -> text(R.string.login_pass_error).equals(lastToast()));
		// With the test server stopped, the next login becomes a connection failure. No activity
		// starts and no session is kept.
		server.stop();
		type(login, R.id.et_password, "secret123");
		click(login, R.id.btn_login);
		waitFor("the platform down", () -> text(R.string.connect_fail).equals(lastToast()));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(Velravik.getSession());
	}

	@Test
	public void failureCodesPickTheirToasts() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Each pair is a platform failure code and the toast it must give. Codes 313, 301 and 1301
		// all mean unknown user. 1305 and an unlisted code such as 999 both fall to the generic
		// login failure.
		int[][] cases = { { 313, R.string.user_not_exist }, { 301, R.string.user_not_exist },
				{ 1301, R.string.user_not_exist }, { 303, R.string.login_user_not_match_pass },
				{ 314, R.string.login_pass_error }, { 1305, R.string.login_fail }, { 999, R.string.login_fail } };
		for (int[] c : cases) {
			ShadowToast.reset();
			// The callbacks are called directly with a placeholder result, so no server is
			// involved. The reset beforehand makes lastToast reflect only this call.
			login.onCommandExecFailure(new UserLoginResult(1), c[0]);
			assertEquals("code " + c[0], text(c[1]), lastToast());
		}
		// Every HttpException type must give the same connection-failure toast.
		for (HttpException.ExceptionType type : HttpException.ExceptionType.values()) {
			ShadowToast.reset();
			login.onOtherFailure(new UserLoginResult(1), new HttpException(type, "down"));
			assertEquals(type.name(), text(R.string.connect_fail), lastToast());
		}
	}

	@Test
	public void leavingTheLoginScreenLogsOutAndReleasesTheSdk() throws Exception {
		registerAccount("ann@example.com", "secret123");
		logIn("ann@example.com", "secret123");
		// The session key is taken from the heartbeat service's intent before leaving, so the test
		// can later send a heartbeat for that session itself.
		String key = heartbeatIntent().getStringExtra("session_key");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

		// Async tasks run inline on the calling thread, so the logout work happens during
		// onKeyDown instead of waiting on a looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		assertTrue(login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		// The main looper is not run from here on: the leave ends with the process.
		assertNull(Velravik.getSession());
		// Polls up to 500 times, 20 ms apart (about ten seconds), until a heartbeat for the old
		// key gets the 201 the test expects once the session has ended.
		for (int i = 0; i < 500 && post(new UserHbRequest(0, key)) != 201; i++) {
			Thread.sleep(20);
		}
		assertEquals(201, post(new UserHbRequest(0, key)));
		boolean heartbeatStopped = false;
		Intent stopped;
		// Drains every stopped-service intent, since others may have been stopped as well. At
		// least one must name VelravikService.
		while ((stopped = shadowOf(app).getNextStoppedService()) != null) {
			heartbeatStopped |= stopped.getComponent() != null
					&& VelravikService.class.getName().equals(stopped.getComponent().getClassName());
		}
		assertTrue(heartbeatStopped);
	}

	/**
	 * Returns a text field's current content as a string.
	 */
	private static String field(LoginActivity login, int id) {
		return ((TextView) login.findViewById(id)).getText().toString();
	}
}
