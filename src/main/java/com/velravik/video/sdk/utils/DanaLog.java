/*
 * Static wrappers over android.util.Log; String.valueOf turns a null message into the text null,
 * and only v takes its own tag instead of Velravik.
 */
package com.velravik.video.sdk.utils;

import android.util.Log;

/**
 * SDK log, written to the Android log under the tag "Velravik".
 */
public class DanaLog {

	private static final String TAG = "Velravik";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}
}
