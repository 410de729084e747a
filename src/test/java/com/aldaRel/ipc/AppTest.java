/*
 * Sets up each Robolectric test with cleared app-wide state and a local PlatformServer, retrying
 * its start while the port is busy, and stops the server afterwards. The helpers drive real
 * screens (type, click, open) and repeatedly idle the main looper, since the SDK delivers its
 * callbacks there from worker threads. registerAccount, then logIn, then openLiveView build on one
 * another to reach a logged-in live view.
 */
package com.aldaRel.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.aldaRel.ipc.activity.LoginActivity;
import com.aldaRel.ipc.activity.MainActivity;
import com.aldaRel.ipc.preference.GlobalPrefs;
import com.aldaRel.ipc.preference.SettingsPrefs;
import com.aldaRel.ipc.utils.Constant;
import com.velravik.platform.standin.PlatformServer;
import com.velravik.video.sdk.Velravik;
import com.velravik.video.sdk.http.VelravikHttpClient;
import com.velravik.video.sdk.http.data.Json;
import com.velravik.video.sdk.http.exception.HttpException;
import com.velravik.video.sdk.http.request.Request;
import com.velravik.video.sdk.http.request.param.HttpMethod;
import com.velravik.video.sdk.platform.constant.UserType;
import com.velravik.video.sdk.platform.entity.Device;
import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.platform.handler.platformResultHandler;
import com.velravik.video.sdk.platform.request.BaseRequest;
import com.velravik.video.sdk.platform.response.BaseResponse;
import com.velravik.video.sdk.platform.result.PlatformResult;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/**
 * Base of the app's job tests: the platform stand-in on the configured address, fresh app-wide
 * state, and the system's part (starting the activities the app asks for).
 */
public abstract class AppTest {

	protected PlatformServer server;
	protected Application app;

	@Before
	public void startPlatform() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// App-wide singletons outlive one test's application: start each test from a new install.
		clear(GlobalPrefs.class, "mInstance");
		// The fields are private static, so reflection resets them to null.
		clear(SettingsPrefs.class, "mPreferences");
		// Constant's static fields keep their values between tests in one JVM, so each is set back
		// before the test.
		Constant.LEAVE_TIME = 0;
		Constant.LEAVE_DURATIME_TIME = 4500;
		Constant.MODIFY_PASSWORD = false;
		Constant.START_FROM_SYSTEM_SET = false;
		Constant.USER_PASSWORD = "";
		Constant.DELETE_PHOTO_VIEW_ITEM = false;
		// With the session cleared, logIn's assertNotNull can only pass on a session this test's
		// log-in set.
		Velravik.setSession(null);
		server = new PlatformServer();
		// Waits while another test run holds the platform address.
		for (int i = 0; ; i++) {
			try {
				server.start();
				break;
			} catch (java.net.BindException e) {
				// Gives up on the 601st failed start, after 600 waits of 200 ms (about 120 s), and
				// rethrows the BindException.
				if (i == 600) {
					throw e;
				}
				Thread.sleep(200);
			}
		}
	}

	@After
	public void stopPlatform() {
		// @After runs even when startPlatform failed, and server is still null if it failed before
		// the server was built.
		if (server != null) {
			server.stop();
		}
	}

	private static void clear(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field instance = type.getDeclaredField(field);
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// 500 rounds of 20 ms sleeps make the 10 s; each round first runs all queued main-looper
		// work, then tests the condition.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	/** Runs the main looper until the main screen's camera list has loaded. */
	protected static void waitForCameraList(MainActivity main) throws Exception {
		// Loaded means the loading view is GONE or INVISIBLE, anything but VISIBLE.
		waitFor("the camera list", () -> main.findViewById(R.id.ly_loading_list).getVisibility() != View.VISIBLE);
	}

	/** Logs in and opens the camera's live view in the given screen, as a tap on its picture does. */
	protected <A extends Activity> ActivityController<A> openLiveView(Class<A> screen, String cameraId) throws Exception {
		registerAccount("ann@example.com", "secret123");
		logIn("ann@example.com", "secret123");
		Device camera = new Device();
		camera.setDeviceId(cameraId);
		// Cached before buildActivity so the camera is in place when setup creates the screen.
		Chuango.getInstance().putCache("device_play", camera);
		return Robolectric.buildActivity(screen).setup();
	}

	/** The next activity the app started, waiting for it. */
	protected Intent nextActivity() throws Exception {
		final Intent[] next = new Intent[1];
		// The lambda stores each polled intent in a one-element array, since it cannot assign a
		// local; each poll removes that intent from the queue.
		waitFor("an activity to start", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Takes the next started activity, checks its class and creates it as the system would. */
	protected <A extends Activity> A open(Class<A> type) throws Exception {
		Intent intent = nextActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Built from the app's own intent so the activity gets its extras; the idle then runs what
		// its start-up posted.
		A activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	protected static String lastToast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	protected String text(int resId) {
		return app.getString(resId);
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		// performClick returns false when the view has no click listener, which fails the test.
		assertTrue(activity.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** An active account on the platform, made the way the app registers one. */
	protected void registerAccount(final String user, String password) throws Exception {
		// -1 means no answer yet, 0 success, -2 a non-command failure, other values the platform's
		// command code.
		final int[] done = { -1 };
		platformResultHandler handler = new platformResultHandler() {
			public void onSuccess(PlatformResult result) { done[0] = 0; }
			public void onCommandExecFailure(PlatformResult result, int code) { done[0] = code; }
			public void onOtherFailure(PlatformResult result, HttpException e) { done[0] = -2; }
		};
		Session.userRegist(0, user, password, UserType.EMAIL, "8A001401", handler);
		waitFor("registration", () -> done[0] != -1);
		done[0] = -1;
		Session.userRegistCheck(1, user, server.lastCode(user), handler);
		waitFor("activation", () -> done[0] != -1);
		// Registration's own outcome is not asserted; only activation must end in 0.
		assertEquals(0, done[0]);
	}

	/** Logs in through the log-in screen and returns the main screen it opens. */
	protected MainActivity logIn(String user, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, user);
		type(login, R.id.et_password, password);
		click(login, R.id.btn_login);
		MainActivity main = open(MainActivity.class);
		assertNotNull(Velravik.getSession());
		return main;
	}

	/** Sends one command to the platform as another client would; returns the reply's code. */
	protected int post(BaseRequest command) throws Exception {
		Request request = new Request();
		request.setMethod(HttpMethod.Post);
		request.addEntity(command);
		// Calls the blocking client directly on the test thread, bypassing the executor, so no
		// looper idling is needed.
		String body = VelravikHttpClient.getInstance(app).execute(request).getBody();
		return Json.get().toObject(body, BaseResponse.class).code;
	}

	/** The heartbeat service intent the log-in recorded (it carries the session key). */
	protected Intent heartbeatIntent() {
		Intent intent;
		// Takes started services off the queue in order until one has a session_key extra; those
		// passed over are gone for later calls.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (intent.hasExtra("session_key")) {
				return intent;
			}
		}
		throw new AssertionError("no heartbeat service started");
	}
}
