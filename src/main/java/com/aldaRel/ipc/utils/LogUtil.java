/*
 * Forwards info and debug messages to android.util.Log, passing each argument through
 * String.valueOf before the call.
 */
package com.aldaRel.ipc.utils;

import android.util.Log;

/**
 * 日志工具
 * Safe from any thread; a null tag or message is written as "null".
 */
public class LogUtil {

	public static void i(String tag, String msg) {
		Log.i(String.valueOf(tag), String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(String.valueOf(tag), String.valueOf(msg));
	}
}
