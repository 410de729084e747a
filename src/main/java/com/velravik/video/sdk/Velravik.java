/*
 * Keeps the SDK's process-wide state in two static volatile fields, so a write on one thread is
 * seen by reads on any other: initialize fills the context that getContext and exit use,
 * setSession fills the session, and exit stops VelravikService and drops the session.
 */
package com.velravik.video.sdk;

import android.content.Context;
import android.content.Intent;

import com.velravik.video.sdk.platform.entity.Session;
import com.velravik.video.sdk.service.VelravikService;

/**
 * SDK entry point: the application context and the logged-in session, shared by the whole SDK.
 */
public class Velravik {

	private static volatile Context context;
	private static volatile Session session;

	/**
	 * Keeps the application context of the one given. Call before any other SDK call.
	 */
	public static void initialize(Context ctx) {
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	public static Context getContext() {
		return context;
	}

	/**
	 * The session of the logged-in user, or null before login and after exit.
	 */
	public static Session getSession() {
		return session;
	}

	public static void setSession(Session s) {
		session = s;
	}

	/**
	 * Stops the heartbeat service and forgets the session. The context is kept, so the SDK can be
	 * used again after a new login.
	 */
	public static void exit() {
		// Skips the stopService call when initialize never ran.
		if (context != null) {
			context.stopService(new Intent(context, VelravikService.class));
		}
		session = null;
	}
}
