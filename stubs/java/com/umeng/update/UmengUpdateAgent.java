/*
 * Stand-in for the outside Umeng update service: it takes the update settings and checks, finds
 * no update, and so never prompts or downloads.
 */
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
	}

	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateUIStyle(int style) {
	}

	/**
	 * Checks for an update without asking the user; there is never one.
	 */
	public static void silentUpdate(Context context) {
	}

	/**
	 * Checks for an update and would offer it; there is never one.
	 */
	public static void update(Context context) {
	}
}
